/*
 * Downloads a page on a worker thread, turns its HTML into plain text and merges the marked
 * sections it holds into Const.webSavedList. UriDownloader fetches the url and stores the text in
 * stringText, then R starts TextSectionParser, which splits the text and passes each section to
 * getWebData with weblength as its 1-based position. getWebData compares each section with the
 * saved entry counted from the end of the list. When the first field differs, it writes the
 * section through WriteWebSavedListFile, which updates the list, calls obj.saveWebFile and posts
 * the text to the handlers. stringText and weblength are fields that these threads share.
 */
package pelraro.survey.survey_soft;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FetchUri{
		/**
		 * Receives every RECEIVE message and is the only receiver of TOAST messages.
		 */
		private Handler handler;
		private Handler handlerActivity=null;
		private Activity activity;
		private String stringText;
		private int weblength=0;
		private object obj;


	 public     FetchUri(Activity activity, Handler h){
				this.handler = h;
				this.activity=activity;
				obj = new object();
			}
	 
	 /**
	  * A pos of -1 puts text at the front of the list; any other pos replaces the entry pos places
	  * from the end, so with five entries pos 1 sets index 4 and pos 5 sets index 0. In both cases
	  * the list is saved and text is posted to the handlers.
	  */
	 public void WriteWebSavedListFile(int pos,String text){
			File file = new File(activity.getFilesDir(),"notificationSavedList.txt");
			if(pos == -1){
				Const.webSavedList.add(0,text);
			}else{
				Const.webSavedList.set(Const.webSavedList.size()-pos,text); 
			}
			
			obj.saveWebFile(file);
			sentToHandler(text);
			
	 }
	 
		/**
		 * Sends the text as message what 1 to handler, and to handlerActivity as well when one is
		 * set.
		 */
		private void sentToHandler(String data){
		  RECEIVE(handler,1,data);
		  if(handlerActivity!=null){
			  RECEIVE(handlerActivity,1,data);
		  }
		  
		}
	 
		 public void getDataFromWeb(String url){
			 new UriDownloader(url).start();
		 }
		 
		 private void R(){
			 new TextSectionParser().start();
		
		 }
		 
		 class TextSectionParser  extends Thread{
				
			  public void run(){
				  try{
					  // Text without the section marker is left alone, and only the part after the
					  // first marker is parsed; any exception, such as nothing following the
					  // marker, ends the pass without a message.
					  if(stringText.contains("VOTASURVEYSOFTSECTION")){
						  String[] strArray = stringText.split("VOTASURVEYSOFTSECTION");
				   		  if(strArray[1].contains("VLONNDENCLASSINZXYZRTVLONN")){
				   				String[] strArrayClass = strArray[1].split("VLONNDENCLASSINZXYZRTVLONN");
				   				for (String section :strArrayClass) {
							  	          // weblength is raised before the call, so the first
							  	          // section is checked as position 1, which is the last
							  	          // saved entry.
							  	          weblength = weblength+1;
							  	          getWebData(section.trim());
				   				}
				   				// Reset so the next download counts again from 1.
				   				weblength = 0;
				   					
				   		   }else{
				   				// A lone section is treated as position 1.
				   				weblength = 1;
				   				getWebData(strArray[1].trim());
				   				weblength = 0;
				   		   }
					  }
				  }catch(Exception e){
				  }
				  
			  }
		   }

			  private void getWebData(String data) {
					try{
						// Positions past the end of the list count as new sections and go to the
						// front with a time stamp.
						if(weblength>Const.webSavedList.size()){
							WriteWebSavedListFile(-1,attachDate(data).trim());
						}else{
						 // Entries are counted from the end of the saved list
						 String[] strArray= Const.webSavedList.get(Const.webSavedList.size()-weblength).split("VLONNDENDIVINZXYZRTVLONN");
						 String[] strNewArray= data.split("VLONNDENDIVINZXYZRTVLONN");
						 // Only the text before the first divider is compared, so a stored entry
						 // that carries its time stamp still matches the same section text.
						 if(!strNewArray[0].trim().equals(strArray[0].trim())){
							    data = attachDate(data).trim();
						    	 // A changed section whose second field is Update replaces its
						    	 // saved entry in place, and any other changed section is added at
						    	 // the front. A changed section with no divider throws here and is
						    	 // reported through TOAST.
						    	 if(strNewArray[1].trim().equals("Update")){
						    		 WriteWebSavedListFile(weblength,data.trim());
						    	 }else{
						    		 WriteWebSavedListFile(-1,data.trim());
						    	 }
						 }
					   }
					}catch (Exception e) {
						// Failures reach the UI as message what 2, with the exception message
						// under TOAST.
						TOAST(2,e.getMessage());
					}
						
				}
			  
			  class SavedTextParser  extends Thread{
					
				  public void run(){
					  try{
					   if(stringText.contains("VOTASURVEYSOFTSECTION")){
						   String[] strArray = stringText.split("VOTASURVEYSOFTSECTION");
						   if(strArray[1].contains("VLONNDENCLASSINZXYZRTVLONN")){
							   	String[] strArrayClass = strArray[1].split("VLONNDENCLASSINZXYZRTVLONN");
							   	for (String section :strArrayClass) {
						  	          weblength = weblength+1;
						  	          getWebData(section.trim());
							   	    }
							   	 weblength =0;
						   }else{
						   		weblength = 1;
							   		getWebData(strArray[1].trim());
						   }
					   }
					  }catch(Exception e){
					  }
				  }  
					  
					  
				}
			  
			  class UriDownloader extends Thread{
				    

				    private final String url;
				    
				    @Override
				    public void run(){
				    	try{
				    		DefaultHttpClient httpClient = new DefaultHttpClient();
							HttpGet httpGet = new HttpGet(url);
							try{
								final HttpResponse response = httpClient.execute(httpGet);	   
								final HttpEntity entity = response.getEntity();
								InputStream inputStream=entity.getContent();
								BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
							    StringBuilder stringBuilder = new StringBuilder();
							    String line;
							    try{
							    // readLine strips line ends, so each line is rejoined with a
							    // newline.
							    while ((line = reader.readLine()) != null) {
							        stringBuilder.append(new StringBuffer().append(line).append("\n").toString());
							    }
							    }finally{
							        reader.close();
							    }
							    // Html.fromHtml turns the markup into plain text before the
							    // markers are searched for.
							    stringText = Html.fromHtml(stringBuilder.toString()).toString();
							    
							    	// Parsing runs on another new thread started from this
							    	// download thread.
							    	R();
							   
									
								
							}	
							catch(Exception e){
								e.printStackTrace();
							}
				    	}catch(Exception e){
				    		e.printStackTrace();
				    	}
						
						
				    }
				UriDownloader(String url) {
					  this.url = url;
				}
			  }
	 
				
	 /**
	  * Returns text, a newline, the divider, a newline and the current UTC time as hour, minute,
	  * AM/PM, day, full month name and year.
	  */
	 private String attachDate(String text){
		SimpleDateFormat sdf;
		String formattedDate ;
		final Calendar c;
		sdf = new SimpleDateFormat("h:mm a dd MMMM yyyy");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		c = Calendar.getInstance();
		formattedDate = sdf.format(c.getTime());
		text = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(text).append("\n").toString()).append("VLONNDENDIVINZXYZRTVLONN").toString()).append("\n").toString()).append(formattedDate).toString();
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
