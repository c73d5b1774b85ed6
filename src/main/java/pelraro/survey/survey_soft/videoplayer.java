/*
 * Plays a video in a VideoView whose path is read from the launching intent, showing a spinner
 * until the player reports it is prepared and showing the media controls for three seconds
 * whenever the layout is touched. The progress bar field is shared: playVideo makes it visible and
 * ProgressHidingListener hides it, so playVideo must run before preparation can finish. A nested
 * background task can turn a YouTube watch address into a stream address by fetching the video's
 * feed XML and reading a media:content url attribute, then plays that address in its VideoView on
 * the UI thread.
 */
package pelraro.survey.survey_soft;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class videoplayer extends Activity {
private ProgressBar progressBar;

@Override
protected void onCreate(Bundle savedInstanceState) {
	ADRTLogCatReader.onContext(this,"com.aide.ui"); 
	setContentView(R.layout.videoplayer);
 
playVideo();
	super.onCreate(savedInstanceState);



}
private void playVideo(){
	 progressBar=(ProgressBar) findViewById(R.id.progress); 
	progressBar.setVisibility(View.VISIBLE);
  // The video path comes from the intent extra stored under the key "notification_view"; if
  // the extra is missing, this is null.
  String address= getIntent().getStringExtra("notification_view");
            VideoView videoView=(VideoView) findViewById(R.id.video_player);
 
       MediaController controller=new MediaController(this);
       // Anchoring ties the controller's on-screen position to the video view.
       controller.setAnchorView(videoView);
       
      // Hides the spinner made visible above once the media is ready to play.
      videoView.setOnPreparedListener(new ProgressHidingListener());
      
       videoView.setMediaController(controller);
       videoView.setVideoPath(address);
       videoView.requestFocus();
          videoView.start(); 
        
    RelativeLayout layout=(RelativeLayout) findViewById(R.id.layout);
    // Touches anywhere on the layout bring up the controls; the listener returns false so the
    // touch still reaches other handlers.
    layout.setOnTouchListener(new ControllerShowingListener(controller));
 
 
}
  
   /**
    * Runs getRTSPVideoUrl on a background thread, then onPostExecute plays the returned string in
    * the VideoView given to the constructor.
    */
   private class RTSPUrlTask extends AsyncTask<String,Integer,String> {
	 private String url;
  private Uri uriYouTube;
private VideoView videoView;
  RTSPUrlTask(String url,VideoView videoView){
	 this.videoView=videoView;
	 this.url=url;

  }

	@Override
	protected String doInBackground(String[] params) {

		return getRTSPVideoUrl( "http://www.youtube.com/watch?v=2zNSgSzhBfM");
	}
	 
	@Override
	protected void onPostExecute(String string){

		try {

			videoView.requestFocus();
			MakeFeedback("R: "+string);




			uriYouTube=Uri.parse(string);
			videoView.setVideoURI(uriYouTube);
			videoView.start(); 


		} catch (Exception e) {
			MakeFeedback(e.getMessage());
		}
	} 
	 /**
	  * Returns the url of the first media:content element whose yt:format is "1". If none matches,
	  * it returns the url of the last element carrying both yt:format and url. Any failure, such
	  * as a network error, bad XML or a missing video id, returns the input URL unchanged.
	  */
	 public String getRTSPVideoUrl(String YoutubeUrl) {                                       
	     	 String videoUrl = YoutubeUrl;
	 try {  
	     DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
	     // Refuse DOCTYPE declarations so remote XML cannot pull in external entities
	     try {
	         factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	     } catch (Exception ignored) {
	     }
	     DocumentBuilder builder=factory.newDocumentBuilder();



	     // The feed address is the base path plus the extracted id; a URL without a v parameter
	     // appends the text "null".
	     String gdataUri=new StringBuffer().append( "http://gdata.youtube.com/feeds/api/videos/").append(extractYoutubeId(YoutubeUrl)).toString();
	     HttpURLConnection uc= (HttpURLConnection) new URL(gdataUri).openConnection();
	     Document document=builder.parse(uc.getInputStream());
	     Element element=document.getDocumentElement();
	     NodeList nodes=element.getElementsByTagName("media:content");
	     Node node=null;
	     for(int i=0;i<nodes.getLength();i++){
	         node=nodes.item(i);
	         if(node!=null){
	             NamedNodeMap map=node.getAttributes();
	            // Copies each element's attributes into a map so they can be looked up by name.
	            HashMap<String,String> maps=new HashMap<String,String>();
	            for(int d=0;d<map.getLength();d++){
	               org.w3c.dom.Attr att=(org.w3c.dom.Attr) map.item(d);
	                maps.put(att.getName(), att.getValue());
	            }
	             if(maps.containsKey("yt:format")){
	                String format=maps.get("yt:format");
	                if(maps.containsKey("url")){
	                    videoUrl=maps.get("url");
	                }
	                if(format.equals("1"))
	              return videoUrl;
	                }
	            }
	        
	            

	        }
	    } catch (Exception e) {
	    	videoUrl = YoutubeUrl;
	    }
	     return videoUrl;
	    }
	 /**
	  * Splits the query on & and then on =, and returns the value of the last "v" pair, or null if
	  * there is none. For "a=1&v=xyz" the pairs are "a=1" and "v=xyz", giving "xyz". A URL with no
	  * query, or "v=" with no value, throws, and getRTSPVideoUrl catches that.
	  */
	 public String extractYoutubeId(String url) throws MalformedURLException {
	    String id=null;
	   URL yUrl=new URL(url);
	   String query=yUrl.getQuery();
	  String[]param=query.split("&");
	   for(int i=0;i<param.length;i++){
	        String[] row=param[i].split("=");
	     if(row[0].equals("v"))
	       id=row[1];
	   }return id;
	 }

		}


	



	private void MakeFeedback(String message){
		Toast.makeText(this,message,Toast.LENGTH_LONG).show();
	}

	class ProgressHidingListener implements MediaPlayer.OnPreparedListener{

		@Override
		public void onPrepared(MediaPlayer mp) {
			progressBar.setVisibility(View.GONE);
		
		}
		
	}	
	class ControllerShowingListener implements View.OnTouchListener{

		private final MediaController mediaController;
		ControllerShowingListener(MediaController controller){
			this.mediaController=controller;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Shows the controls for 3000 ms after each touch.
			mediaController.show(3000);
			 
			return false;
		}
		
	}
	
}
