/*
 * Fetches a page with a Volley request, turns the HTML reply into plain text and keeps
 * Const.webSavedList and its file in step with the sections found. getDataFromWeb queues the
 * request. TextResponseListener stores the text in stringText, and R starts UrlSectionParser,
 * which walks the sections with sectionIndex and calls getWebData for each. getWebData appends
 * sections the list does not yet hold and replaces an entry whose first field changed, then
 * WriteWebSavedListFile updates the file through obj. Only replacements are posted to the
 * handlers, and the walk stops early when Const.startThread is false.
 */
package pelraro.survey.survey_soft;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FetchUrl{
		private Handler handler;
		/**
		 * Optional second receiver of RECEIVE messages, set by setHandler and cleared by
		 * stopHandlerActivity.
		 */
		private Handler handlerActivity=null;
		private Context context;
		private String stringText;
		/**
		 * Index of the section being checked; getWebData uses it to pick both the section and the
		 * saved entry at the same index.
		 */
		private int sectionIndex=0;
		private object obj;
		private RequestQueue requestQueue;


	 public     FetchUrl(Context context, Handler h){
				this.handler = h;
				this.context=context;
				obj = new object();
			}
	 
	 public void setHandler(Handler h){
		 this.handlerActivity=h;
	 }
	 
	 public void stopHandlerActivity(){
		 this.handlerActivity=null;
	 }
	 
	 /**
	  * With pos other than -1 the list has already been changed, so the whole file is rewritten
	  * from it, with entries joined by a newline, the class marker and a newline, then trimmed.
	  * With pos -1, text is appended to the file and to the end of the list.
	  */
	 public void WriteWebSavedListFile(int pos,String text,int len){
		 File file = new File(context.getFilesDir(),"notificationSavedList.txt");
		 if(pos!=-1){
			 StringBuilder sb = new StringBuilder();
		    for (String s : Const.webSavedList)
		    {
		        sb.append(new StringBuffer().append(s).append("\n").append("VLONNDENCLASSINZXYZRTVLONN").append("\n").toString());
		    }
		   obj.saveFile(file, sb.toString().trim());
		 }else{
			 obj.appendFile(file, text, false);
			Const.webSavedList.add(text);
		 }
		 
	}
	 
	private void sentToHandler(String data){
		RECEIVE(handler,1,data);
		if(handlerActivity!=null){
			  RECEIVE(handlerActivity,1,data);
		}
	}
	
	/**
	 * Plays the device's default notification sound.
	 */
	public void ringtone(){
		 Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		 Ringtone r = RingtoneManager.getRingtone(context, notification);
		 r.play();
	}
	 
	/**
	 * The request runs asynchronously, so the value returned is stringText from an earlier reply,
	 * or null before any reply has arrived.
	 */
	public String getDataFromWeb(String url){
	    StringRequest sr = new StringRequest(Request.Method.GET, url,new TextResponseListener(),new NullErrorListener());
		// A single queue is created on first use and reused by later calls.
		if(requestQueue==null){
			requestQueue = Volley.newRequestQueue(context);
		}
		requestQueue.add(sr);
	  return stringText;
	 }
	 
	 private void R(){
		 new UrlSectionParser().start();
	 
	 }
	 
	 private void getWebData(String[] strArray) {
			try{
				 // When the list has no entry yet at sectionIndex, the section at sectionIndex is
				 // appended instead of compared, one entry per call.
				 if(sectionIndex>=Const.webSavedList.size()){
					 WriteWebSavedListFile(-1,attachDate(strArray[sectionIndex].trim()).trim(),strArray.length);
	
				 }else{
					 if(Const.webSavedList.size()> 0 ){
						 
						 // Matching uses position and the text before the first divider: a saved
						 // entry of A, divider, new, divider, date splits with A first, so a
						 // fetched section A leaves it unchanged while B replaces it.
						 String[] savedList = Const.webSavedList.get(sectionIndex).split("VLONNDENDIVINZXYZRTVLONN");
						 String[] newList = strArray[sectionIndex].trim().split("VLONNDENDIVINZXYZRTVLONN");
						 if(!newList[0].equals(savedList[0])){
							// Change saved
							   String data = attachDate(strArray[sectionIndex].trim()).trim();
						      Const.webSavedList.set(sectionIndex,data);
						      WriteWebSavedListFile(sectionIndex,data.trim(),strArray.length);
							  sentToHandler(data);
						 }
						
					   }
				 }
				
			}catch (Exception e) {
				TOAST(2,e.getMessage());
			}
				
		}
	 
	 class UrlSectionParser  extends Thread{
		
		  public void run(){
			  try{
				  // Only the part between the first and second section markers is parsed; text
				  // without the marker is ignored, and any exception ends the pass silently.
				  if(stringText.contains("VOTASURVEYSOFTSECTION")){
					  String[] strArray = stringText.split("VOTASURVEYSOFTSECTION");
			   		  if(strArray[1].contains("VLONNDENCLASSINZXYZRTVLONN")){
			   				String[] strArrayClass = strArray[1].split("VLONNDENCLASSINZXYZRTVLONN");
			   				sectionIndex = 0;
			   				while(sectionIndex<strArrayClass.length){
							 // The flag is checked before each section, so clearing
							 // Const.startThread stops the walk between sections and reports
							 // STOPPED 2.
							 if (!Const.startThread) {
							     TOAST(2,"STOPPED 2");
						     	 break;
						    } 
			   					getWebData(strArrayClass);
			   					
			   					++sectionIndex;
			   				}
			   				
			   		   }else{
				   						sectionIndex = 0;
							  	          // A lone section is wrapped in a one-element array so
							  	          // getWebData can index it with sectionIndex 0.
							  	          String[] sections ={strArray[1]};
						   				getWebData(sections);
			   		   }
				  }
			  }catch(Exception e){
			  }
			  
		  }
	   }

	class TextResponseListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response)  {
			try {
			 // Html.fromHtml strips the markup first; the section parsing then runs on a new
			 // thread started by R.
			 stringText = Html.fromHtml(response).toString().trim();
		    	R();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		
			
		
	}
	
   /**
    * Failed requests are dropped, and no message reaches the handlers.
    */
   class NullErrorListener implements Response.ErrorListener {
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
			
			
			}
    class QuietErrorListener implements Response.ErrorListener {
	@Override
	public void onErrorResponse(VolleyError error) {
		
	  }
	}
	
    class SectionResponseListener implements Response.Listener<String> {
			@Override
			public void onResponse(String response)  {
				try {
				 stringText = Html.fromHtml(response).toString().trim();
				
				   if(stringText.contains("VLONNDENCLASSINZXYZRTVLONN")){
						String[] strArray = stringText.split("VLONNDENCLASSINZXYZRTVLONN");
						sectionIndex = 0;
					   while(sectionIndex<strArray.length){
							 if (!Const.startThread) {
							    TOAST(2,"STOPPED 2");
						     	 break;
						    } 
							
							getWebData(strArray);
							
							++sectionIndex;
					   }
		   		  }else{
		   				if (Const.startThread) {
		   					sectionIndex = 0;
		   					String[] sections ={stringText};
		   				getWebData(sections);
		   				
		   				}else{
		   					TOAST(2,"STOPPED 3");
		   				}
		   		  }

				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		
		}
	
	/**
	 * Returns text, the divider, new, the divider and today's date as MM/dd/yyyy in the device's
	 * default time zone.
	 */
	private String attachDate(String text){
		SimpleDateFormat sdf;
		String formattedDate ;
		final Calendar c;
		sdf= new SimpleDateFormat("MM/dd/yyyy");
		c = Calendar.getInstance();
		formattedDate = sdf.format(c.getTime());
	text = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(text).append("VLONNDENDIVINZXYZRTVLONN").toString()).append("new").toString()).append("VLONNDENDIVINZXYZRTVLONN").toString()).append(formattedDate).toString();
	return text;
	}
	 
	 
	 
    /**
     * Posts text under the key RECEIVE with the given what code.
     */
    private void RECEIVE(Handler handle, int what, String text){
		Message msg = handle.obtainMessage(what);
       	Bundle bundle = new Bundle();
       	bundle.putString("RECEIVE", text);
       	msg.setData(bundle);
       	handle.sendMessage(msg);
	}
    
    /**
     * Always posts to handler, under the key TOAST.
     */
    private void TOAST(int what, String text){
		Message msg = handler.obtainMessage(what);
       	Bundle bundle = new Bundle();
       	bundle.putString("TOAST", text);
       	msg.setData(bundle);
       	handler.sendMessage(msg);
	}
}
