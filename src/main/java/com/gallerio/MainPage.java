/*
 * Shows seven buttons that each play a chosen audio file, and remembers each choice across runs.
 * onCreate restores every slot from its own SharedPreferences file through initButtons, filling
 * the parallel players, Buttons and labels arrays by index. A press either starts or stops that
 * slot's MediaPlayer or, when the slot has no sound, opens DirectoryList. The picker's result in
 * onActivityResult replaces the player and saves the choice with setButtons. While a sound plays,
 * the other buttons are disabled and a status-bar notification shows its label, and a phone-state
 * listener pauses the last pressed player during calls and restarts it when the call ends.
 */
package com.gallerio;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainPage extends Activity implements View.OnClickListener {
	private static final String TAG = "AudioDemo";
    private ImageView quitIcon;
    private boolean begin = false;
    /**
     * These fields are still null when onCreate copies them into players, so the array starts out
     * empty and initButtons fills it. The named fields themselves stay null.
     */
    MediaPlayer player,player2,player3,player4, player5,player6,player7;
    /**
     * players, Buttons, labels and ButtonID are parallel: index i in each refers to the same
     * button, and ButtonNo is their length of seven.
     */
    MediaPlayer players[];
    PhoneStateListener listener;
    TelephonyManager telephonyManager;
    String stateString = "N/A";
    Button playerButton, playerButton2, playerButton3,playerButton4, playerButton5,playerButton6,playerButton7; 
    Button Buttons[];
    String stopLabel = "Stop";
    String[] labels;
    String[] defaultFile;
    int[] ButtonID;
    /**
     * Each slot keeps its saved label, uri and index in its own preferences file, named by these
     * seven constants in slot order.
     */
    public static final String FIRSTBUT_PREF = "MyPrefsFile1";
    public static final String SECONDBUT_PREF = "MyPrefsFile2";
    public static final String THIRDBUT_PREF = "MyPrefsFile3";
    public static final String FOURTHBUT_PREF = "MyPrefsFile4";
    public static final String FIFTHBUT_PREF = "MyPrefsFile5";
    public static final String SIXTHBUT_PREF = "MyPrefsFile6";
    public static final String SEVENTHBUT_PREF = "MyPrefsFile7";
    SharedPreferences settings;
    private static final String PLAYING_MESSAGE = "Media is Playing";
    private static final String STOPPED_MESSAGE = "Media has stopped Playing";
    private static final int NOTIFICATION_ID = 1;
    private Vibrator vibrator;
    /**
     * EDIT_ID and QUIT_ID share Menu.FIRST without clashing, since EDIT_ID is only added to the
     * context menu and QUIT_ID only to the options menu, each with its own handler.
     */
    public static final int EDIT_ID = Menu.FIRST;
	public static final int QUIT_ID = Menu.FIRST;
    public static final int DELETE_ID = Menu.FIRST + 1;
    /**
     * Bound of every per-slot loop; it must not exceed the seven entries of the slot arrays and
     * the seven preference names.
     */
    int ButtonNo = 7;
    /**
     * Slot that a picker result is written to, set by both onClick and the long-press menu.
     */
    int selectedB = 0; //selected #
    /**
     * Slot pressed last, set only in onClick; the call listener pauses and resumes this one
     * player.
     */
    int playingButton = 0;
    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    File audioFile = new File("/sdcard/");
	/**
	 * music.xml on external storage, the target of writefirstTime and writexml; each write
	 * replaces the whole file.
	 */
	File newxmlfile = new File(path,"music.xml");
	Uri startfile = Uri.fromFile(newxmlfile);
	/**
	 * Three entries, each the uri of music.xml, until setFileNames replaces one.
	 */
	Uri uri[] = { startfile, startfile,startfile };
	/**
	 * View id of the button last pressed or long-pressed, passed to DirectoryList as "pressedkey".
	 */
	int selectedButtonId;
    private String android_id;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
            players = new MediaPlayer[]{player,player2,player3,player4,player5,player6,player7};
            // As with players, the Button fields are null here; initButtons stores the found views
            // in this array only.
            Buttons = new Button[]{playerButton, playerButton2, playerButton3, playerButton4, playerButton5, playerButton6, playerButton7};
            // Placeholder labels; initButtons overwrites each with its saved label, or an empty
            // string on first start.
            labels = new String[] {"1", "2", "3","4","5","6","7"};
            ButtonID = new int[] {R.id.play, R.id.play2, R.id.play3, R.id.play4, R.id.play5, R.id.play6, R.id.play7};
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

	        telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
	       
	        // Each index gets the preferences file of the same ordinal, so slot j reads the file
	        // that onActivityResult writes when selectedB is j.
	        for (int j=0; j<ButtonNo; j++) {
	        if (j ==0) {
	        	initButtons( j , FIRSTBUT_PREF);
	        }
	        	else if (j==1) {
	        		initButtons( j , SECONDBUT_PREF);
	        	}
	        	else if (j==2) {
	        		initButtons( j , THIRDBUT_PREF);
	        	}
	        	else if (j==3) {
	        		initButtons( j , FOURTHBUT_PREF);
	        	}
	        	else if (j==4) {
	        		initButtons( j , FIFTHBUT_PREF);
	        	}
	        	else if (j==5) {
	        		initButtons( j , SIXTHBUT_PREF);
	        	}
	        	else if (j==6) {
	        		initButtons( j , SEVENTHBUT_PREF);
	        	}
	        }

        // pause playback during calls, resume when the call ends
        try {
        	listener = new PhoneStateListener() {
        		@Override
        		public void onCallStateChanged(int state, String incomingNumber) {
        			switch (state) {
        				case TelephonyManager.CALL_STATE_IDLE:
        					stateString = "Idle";

        			    		// begin is true only while a sound plays or is paused by a call, so an
        			    		// idle call state after a stop, a natural end or no playback starts nothing.
        			    		if( begin ) { 	players[playingButton].start(); moveTaskToBack(true);
        			    		}
        					

        					break;
        				case TelephonyManager.CALL_STATE_OFFHOOK:
        					stateString = "Off Hook";
        					// Checks only players[playingButton]. Once the first pass pauses it,
        					// later passes find it not playing. begin stays true, so the idle case
        					// restarts it.
        					for (int n=0; n<ButtonNo; n+=1) { 
        						if (players[playingButton] != null && players[playingButton].isPlaying())
        							players[playingButton].pause();
        					}
        					break;
        				case TelephonyManager.CALL_STATE_RINGING:
        					// Same pause as the off-hook case, applied while the phone rings.
        					for (int n=0; n<ButtonNo; n+=1) { 
        						if (players[playingButton] != null && players[playingButton].isPlaying())
        							players[playingButton].pause();
        					}
        					stateString = "Ringing";
        					break;
        			}
        		}
        	};
        	// Callbacks start only after this registration; the catch turns a failure here into a
        	// toast instead of ending onCreate.
        	telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

        } catch(Exception e) {
        	showmessage(e.toString());
        }
    }
    /**
     * Overwrites one entry in labels, uri and ButtonID and logs them; i indexes all three, so it
     * must be below 3, the length of uri.
     */
    public void setFileNames(int i, String label,Uri song, int butNo){
    	labels[i] = label;
    	uri[i] = song;
    	ButtonID[i] = butNo;
    	Log.i("result", labels[i]+" "+uri[i]+" "+ ButtonID[i]);
    }
    
    /**
     * Serialises a RootItem holding one ChildItem per slot, all with the given song and label and
     * with button numbers 0 to 6, and overwrites music.xml with it. An IOException reaches the
     * caller.
     */
    public void writefirstTime(String song, String label)throws IOException {
    	   XStream xstream = new XStream(); 
   	    xstream.useAttributeFor(ChildItem.class);  
   	    FileOutputStream fileos= new FileOutputStream(newxmlfile);
   	    xstream.alias("musicfile", RootItem.class);
   	    xstream.alias("musicfileInfo", ChildItem.class);
   	    RootItem r = new RootItem();
   	    List<ChildItem> children = new ArrayList<ChildItem>();
   	    for (int m = 0; m< ButtonNo; m++){
       	ChildItem child = new ChildItem();
       	child.setFilename(song);
       	child.setButtonNumber(m);
       	child.setLabel(label);
       	children.add(child);
   	    }
   	    // Writes the children as musicfileInfo elements directly under the musicfile root, with no
   	    // wrapping element for the list.
   	    xstream.addImplicitCollection(RootItem.class, "children");
   	    r.setChildren(children);
   	    String xml = xstream.toXML(r);
   	    fileos.write(xml.getBytes());
   	    fileos.flush();
   	    fileos.close();
   	   Log.i("status", "file was saved");
   	 Log.i("xml", xml);
   	    
       }

    
    /**
     * Builds the same document as writefirstTime, every child with the given song and label, but
     * logs an IOException instead of throwing it.
     */
    public void writexml(int butno, String song, String label)throws IOException { //write a string to file
    
    	try {
    		
	    XStream xstream = new XStream(); 
	    xstream.useAttributeFor(ChildItem.class);  
	    FileOutputStream fileos= new FileOutputStream(newxmlfile);
	    xstream.alias("musicfile", RootItem.class);
	    xstream.alias("musicfileInfo", ChildItem.class);
	    RootItem r = new RootItem();
	    List<ChildItem> children = new ArrayList<ChildItem>();
	    for (int m = 0; m< ButtonNo; m++){
    	ChildItem child = new ChildItem();
    	child.setFilename(song);
    	child.setButtonNumber(m);
    	child.setLabel(label);
    	children.add(child);
	    }
	    xstream.addImplicitCollection(RootItem.class, "children");
	    r.setChildren(children);
	    String xml = xstream.toXML(r);
	    fileos.write(xml.getBytes());
	    fileos.flush();
	    fileos.close();
	    Log.i("status", "file was saved");
	    Log.i("xml", xml);
	    
    	} catch(IOException e) {
    		Log.i("xml", e.toString());
    	}
    }
    //end write XML
    


    public void onClick(View v) {
		// The clicked view's id picks the slot; a view whose id is not in ButtonID does nothing.
		for(int i=0; i<ButtonNo; i++) {
			if(v.getId()== ButtonID[i]) {
				selectedButtonId = v.getId();
				selectedB = i;
				playingButton = i;
				// Vibrates for 50 ms on every slot press, whether it plays, stops or opens the
				// picker.
				vibrator.vibrate( 50 );
					// An empty label means no sound has been chosen for this slot, and a null
					// player means its file can no longer be played, so a press opens the file
					// picker instead of playing. The picker gets the view id as "pressedkey".
					if("".equals(labels[i]) || players[i] == null) { //Select file when default
						Bundle bundle = new Bundle();  
				        bundle.putInt("pressedkey", selectedButtonId);
						Intent newIntent = new Intent(MainPage.this,DirectoryList.class);
						newIntent.putExtras(bundle);
						startActivityForResult(newIntent, 0);
						
					} else {
						// A press on the playing slot, the only enabled button, also lands here:
						// begin and the notification are set, then playOrStopSound stops it and
						// clears both again.
						begin = true;
						displayNotification(labels[i]);
						playPause( i, i );
					}
				}
			}
		};
       
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
        try {
        	selectedButtonId = v.getId();
        	
        	// Finds the slot by comparing each Buttons entry with the view found by the same id; a
        	// match sets selectedB for onActivityResult.
        	for (int i=0; i<ButtonNo; i++) {
			    if (Buttons[i]==findViewById(v.getId())) {
			    	selectedB = i;
			    		}
                }
			// Only the Set item is offered; its id EDIT_ID is what onContextItemSelected checks.
			menu.add(0, EDIT_ID, 0, "Set");
		} catch (Exception e) {
			Toast.makeText(MainPage.this, e.toString(), Toast.LENGTH_LONG).show();
		}
    }
   @Override
   public boolean onContextItemSelected(MenuItem item) {
	      switch (item.getItemId()) {
	      // Opens the picker as an unset slot's press does, with the same request code 0, so a
	      // long press can replace a sound that is already set.
	      case EDIT_ID:
	    	  try {
		      		Bundle bundle = new Bundle();  
		  	        bundle.putInt("pressedkey", selectedButtonId);
		  	        Intent newIntent = new Intent(MainPage.this,DirectoryList.class);
		  	        newIntent.putExtras(bundle);
		  	        startActivityForResult(newIntent, 0);
		  	      } catch (Exception e) {
		  	    	  Toast.makeText(MainPage.this,e.toString(), Toast.LENGTH_LONG).show();
		  	      }
	    	  return true;
	    	  
	      // Returns true and changes nothing.
	      case DELETE_ID:
	    	  return true;
	      }
	      return super.onContextItemSelected(item);
   	} 
   /**
    * Ends playback of slot i and returns it to idle: its label restored, the notification gone,
    * all buttons enabled.
    */
   private void stopSound(int i, int t) {
	   players[i].stop();
	   begin = false;
	   Buttons[i].setText(labels[i]);
	   clearNotification();
	   // A stopped MediaPlayer cannot start again until prepared; prepareAsync prepares it in the
	   // background so a later press can play from the start.
	   players[i].prepareAsync();
	   enableAll();
	   Log.d(TAG, STOPPED_MESSAGE);
   }

   private void playOrStopSound( int i, int t) {	   
      // A playing player is stopped; otherwise it is started.
      if(players[i].isPlaying()) {
         stopSound(i,t);
      } else {
         players[i].start();
         Buttons[i].setText(stopLabel);
         // Only the playing button stays enabled, so it can act as Stop. The completion listener
         // and stopSound re-enable the rest.
         disableAll(i);
         // Set again on every start, replacing the previous listener. A natural end resets the
         // slot as stopSound does but without preparing, since a completed MediaPlayer can be
         // started again directly.
         players[i].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {		
 			public void onCompletion(MediaPlayer ply) {
 				begin = false;
 				Buttons[i].setText(labels[i]);
 				enableAll();
 				}
 			});
      }
      Log.d(TAG, PLAYING_MESSAGE);    	   
   }
   
   /**
    * Playback entry used by onClick; both indexes pass straight through.
    */
   private void playPause( int i, int t) { 
       playOrStopSound(i,t);
    }
      
   /**
    * Enables only the button at index i and disables the rest; an exception for one entry, such as
    * a null button, is swallowed and the loop goes on.
    */
   public void disableAll(Integer i) {
		 for (int k=0; k<ButtonNo; k++) {
			    try {
			    	if(k == i) {
			    		Buttons[k].setEnabled(true); 
			    	} else {
					    	Buttons[k].setEnabled(false);
			    	}
			    	} catch(Exception e) {}}
	 }
	 
   /**
    * Re-enables every slot button; unlike disableAll, an exception here is not caught.
    */
   public void enableAll() {
		 for (int k=0; k<ButtonNo; k++) {
			   Buttons[k].setEnabled(true);
	   }
	 }
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
   	  // Request code 0 is the one both picker launches use; a cancelled picker leaves the slot
   	  // unchanged.
   	  if (resultCode == Activity.RESULT_OK && requestCode == 0) {
   		try {
   			Toast.makeText(MainPage.this, "Long press to change sound", Toast.LENGTH_LONG).show();
   			Bundle extras = data.getExtras();
   			String Fullname = extras.getString("fname"); 
   			String cdir = extras.getString("currentDir");
   			// The label is the name up to the first dot: "song.mp3" gives "song", "my.song.mp3"
   			// gives "my". A name starting with a dot gives an empty label, which onClick treats as
   			// an unset slot.
   			String[] result = Fullname.split("\\."); 
   			Log.i("callback", result[0]);
   			// The file is rebuilt from the picker's directory and file name; audioFile keeps the
   			// last picked file.
   			audioFile = new File (cdir, Fullname);
   			Uri uri = Uri.fromFile(audioFile);
   			Log.i("callback", ""+selectedB);
   			// The new player replaces the slot, and the old one is stopped and released. Its label
   			// and uri are saved below so initButtons restores them at the next start. A file that
   			// MediaPlayer.create cannot play gives null, and the slot keeps its sound.
   			MediaPlayer picked = MediaPlayer.create(this, uri);
   			if (picked == null) { showmessage("Cannot play " + Fullname); return; }
   			if (players[selectedB] != null) {
   				if (players[selectedB].isPlaying()) stopSound(selectedB, selectedB);
   				players[selectedB].release();
   			}
   			players[selectedB] = picked;
   			Buttons[selectedB].setText(result[0]); //change button label
   			labels[selectedB] = result[0];
   			Log.i("callback", ButtonID[selectedB]+ "" + uri + result[0]);
   			// Saves to the preferences file that initButtons reads for the same index, so the pick
   			// survives a restart.
   			if (selectedB==0)	{setButtons(selectedB, FIRSTBUT_PREF,uri.toString(), result[0]);}
   				else if (selectedB==1) {setButtons(selectedB, SECONDBUT_PREF,uri.toString(), result[0]);}
   				else if (selectedB==2) {setButtons(selectedB, THIRDBUT_PREF,uri.toString(), result[0]);}
   				else if (selectedB==3) {setButtons(selectedB, FOURTHBUT_PREF,uri.toString(), result[0]);}
   				else if (selectedB==4) {setButtons(selectedB, FIFTHBUT_PREF,uri.toString(), result[0]);}
   				else if (selectedB==5) {setButtons(selectedB, SIXTHBUT_PREF,uri.toString(), result[0]);}
   				else if (selectedB==6) {setButtons(selectedB, SEVENTHBUT_PREF,uri.toString(), result[0]);};
   				
   			} catch(Exception e) {Log.i("callbackerror", e.toString()); }
   	  }
       }
	@Override
	public void onBackPressed() {
		try {
		clearNotification();
		// Stops any playing player and finishes; releasing the players is left to onDestroy.
		for (int i = 0; i < ButtonNo; i++) {
			if (players[i] != null && players[i].isPlaying()) 
				players[i].stop();
		}
		} catch(Exception e) {}
		finish();
	}
	@Override
	protected void onDestroy() {
		// Calls no longer reach this screen, and no player outlives it.
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		for (int i = 0; i < ButtonNo; i++) {
			if (players[i] != null) players[i].release();
		}
		super.onDestroy();
	}
	

	
	//Shared Preferences
	public void initButtons(int j, String pref) { //restore a button from its preferences
	        // With no saved values, as on first start, the uri string and label are empty and butx
	        // falls back to j, so a press opens the picker.
	        settings = getSharedPreferences(pref, MODE_PRIVATE);
			Uri savedUri = Uri.parse(settings.getString("urix", ""));
			String savedLabel = settings.getString("labelx", "");
			int savedButton = settings.getInt("butx", j);
			// Only labels is indexed by the stored "butx". players and Buttons use j, and the view
			// id comes from ButtonID[savedButton]. setButtons always stores butx = j, so these indexes
			// stay equal unless butx is written elsewhere.
			labels[savedButton] = savedLabel;
			// MediaPlayer.create returns a prepared player, or null if the uri cannot be played;
			// onClick treats null like an empty label.
			players[j] = MediaPlayer.create(MainPage.this, savedUri);
	        Buttons[j] = findViewById(ButtonID[savedButton]); 
	        Buttons[j].setText(savedLabel);
	        // Clicks go to onClick, and long presses to the Set context menu for this button.
	        Buttons[j].setOnClickListener(this);
	        registerForContextMenu(Buttons[j]);
	}
	public void setButtons(int j, String pref,String song, String label) { //save a button to its preferences
		// Stores butx = j with the uri and label, under the keys initButtons reads; commit writes
		// synchronously before returning.
		settings = getSharedPreferences(pref, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("butx", j);
		editor.putString("urix", song);
		editor.putString("labelx", label);
		editor.commit();
		}


//Quit icon
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    // Quit, with the quit drawable as its icon, is the only options item; returning true shows the
    // menu.
    menu.add(0, QUIT_ID, 0, "Quit")
        .setIcon(R.drawable.quit);
  
    return true;}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
     boolean result = false;
     // Quit stops any playing player and finishes the activity; any other item returns false.
     switch (item.getItemId()) {
       case QUIT_ID:
        try {
         for (int i=0; i<ButtonNo; i+=1) { 
				if (players[i] != null && players[i].isPlaying()) 
				players[i].stop();
			}
         } catch(Exception e) {}
         finish();
         result = true;
         break;
       }
     return result;
    }
    /**
     * Posts the status-bar notification with the slot label as ticker and text. The fixed
     * NOTIFICATION_ID makes each post replace the last, and clearNotification cancels it by the
     * same id.
     */
    public void displayNotification(String msg){  
    	NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	int icon = R.drawable.audioicon_st;
    	long when = System.currentTimeMillis();
    	Context context = getApplicationContext();
    	CharSequence contentTitle = "Audio Click - Now Playing";

    	Intent notificationIntent = new Intent(this, MainPage.class);
    	// Tapping the notification opens MainPage through this pending intent.
    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
    	Notification notification = new Notification(icon, msg, when);
    	notification.setLatestEventInfo(context, contentTitle, msg,contentIntent);
    	mNotificationManager.notify(NOTIFICATION_ID, notification);
    }
    public void clearNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIFICATION_ID);
    }
    /**
     * Shows e as a long toast; used for listener setup errors and unplayable picks.
     */
    public void showmessage(String e) {
    	Toast.makeText(MainPage.this,e, Toast.LENGTH_LONG).show();
    }
}
