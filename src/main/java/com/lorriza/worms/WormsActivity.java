/*
 * Shows a list of named sounds, plays the clip for a tapped entry in the accent picked from a
 * spinner, and can save a clip to shared storage and make it the default ringtone, notification or
 * alarm. onCreate fills the static list from a string array and sets up the spinner, the list
 * adapter and the listeners. showWorms and onContextItemSelected both build a raw resource name
 * from the current accent and the entry's name, so both depend on that list and on the accent
 * field. saveas copies the resource to a file, registers it with the media store and sets the
 * system default. The back key and the options menu lead to a confirmation dialog and an about
 * dialog.
 */
package com.lorriza.worms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class WormsActivity extends Activity {

	/**
	 * Every instance shares this list because it is static, and the adapter wraps this same list,
	 * so positions reported by the list view index into it directly.
	 */
	public static final ArrayList<Worms> WormsList = new ArrayList<Worms>();
	/**
	 * Accent prefix for raw resource names, lowercased when used; it holds "default" until the
	 * spinner reports a selection.
	 */
	public String accent = "default";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
                
        // The list is emptied first because the static list outlives the activity, and a second
        // run of onCreate would otherwise append another copy of every entry.
        WormsList.clear();
        
        // Requests an ad into the banner view declared in the layout.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest());
        
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> adapterAccents = ArrayAdapter.createFromResource(
                this, R.array.accents_array, android.R.layout.simple_spinner_item);
        adapterAccents.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterAccents);

        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	        	// The spinner's text becomes the accent, so the next play or save uses the
	        	// matching set of resources.
	        	accent = parent.getItemAtPosition(pos).toString();
	        }
	
	        public void onNothingSelected(AdapterView<?> parent) {
	          // Do nothing.
	        }
	    });
        
        final ListView listView = (ListView) findViewById(R.id.listView1);
        		
        String[] array = getResources().getStringArray(R.array.worms_array);
        
        // One entry is made per string, in array order, which is also the order of the rows shown.
        for(int i=0;i<array.length;i++){
        	 Worms newWorms = new Worms();
        	 newWorms.name = array[i];
        	 WormsList.add(newWorms);
        }
        
        // The adapter keeps a reference to this same list, so the list has to be filled before the
        // list view draws.
        final WormsArrayAdapter adapter = new WormsArrayAdapter(getApplicationContext(), R.layout.worms_list_item, WormsList);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	// The tapped row's view supplies the resources and the context used to look up and
		    	// play the clip.
		    	showWorms(v,position);
		    }
		});
		
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
			    // Item ids 1 to 3 are the cases switched on in onContextItemSelected, so changing
			    // one means changing both.
			    menu.add(0, 1, 1, "Set as ringtone");
			    menu.add(0, 2, 1, "Set as notification ringtone");
			    menu.add(0, 3, 2, "Set as alarm");
			}			
		});
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
      // The menu info carries the long-pressed row's position, which is used directly as an index
      // into the shared list.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      Worms me = WormsList.get(info.position);
      // Builds the raw resource name from the accent and the entry name, lowercased with spaces
      // turned into underscores: accent "Default" and name "Hello World" give
      // "default_hello_world"; getIdentifier returns 0 when no such resource exists.
      int id = getResources().getIdentifier(accent.toLowerCase() + "_" + me.name.toLowerCase().replaceAll(" ", "_"), "raw", "com.lorriza.worms"); 
                  
      // Each case shows its toast only when saveas reports success, but it still returns true to
      // mark the item as handled.
      switch (item.getItemId()) {
	      case 1: {
	          if(saveas(id,me.name,"ringtone")){
	        	  Toast toast = Toast.makeText(this, "The sound was set as ringtone!", Toast.LENGTH_LONG);
	        	  toast.show();
	          }
	          return true;
	      }
	      case 2: {
	          if(saveas(id,me.name,"notification")){
	        	  Toast toast = Toast.makeText(this, "The sound was set as notification ringtone!", Toast.LENGTH_LONG);
	        	  toast.show();
	          }
	          return true;
	      }
	      case 3: {
	          if(saveas(id,me.name,"alarm")){
	        	  Toast toast = Toast.makeText(this, "The sound was set as alarm!", Toast.LENGTH_LONG);
	        	  toast.show();
	          }
	          return true;
	      }
	      default: {
              // Ids that this activity's context menu did not add go to the default handling.
              return super.onContextItemSelected(item);
	      }
      }
    }
    
    /**
     * Plays the raw sound for the list row at position in the current accent.
     */
    public void showWorms(View v, int position){   
        // Uses the same name derivation as onContextItemSelected, so a tap plays the clip that a
        // long press would save.
        final Worms me = WormsList.get(position);
        int id = v.getResources().getIdentifier(accent.toLowerCase() + "_" + me.name.toLowerCase().replaceAll(" ", "_"), "raw", "com.lorriza.worms");
        // A new player is created on every tap, so clips started by quick taps can overlap.
        MediaPlayer mp = MediaPlayer.create(v.getContext(), id);       
        
        try {
			mp.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        mp.start(); 
        
        // Each player releases itself when its clip finishes, since nothing else keeps a reference
        // to it.
        mp.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});

    }
    
	/**
	 * Copies the raw resource ressound to a file named after wormsname, adds the file to the media
	 * store and makes it the default sound for showas, which is "ringtone", "notification" or
	 * "alarm". It returns false if reading the resource or writing the file throws an I/O error.
	 * Any other showas value still saves and registers the file but sets no flags and no default,
	 * and the method returns true.
	 */
	public boolean saveas(int ressound,String wormsname,String showas) {
	    byte[] buffer=null;
	    InputStream fIn = getBaseContext().getResources().openRawResource(ressound);
	    int size=0;
	    String sdcard = "/sdcard/sounds/"; 
	    // The file name comes from the entry name, lowercased with spaces as underscores: "Hello
	    // World" becomes "hello_world.mp3", so saving the same entry again overwrites the earlier
	    // file.
	    String name = wormsname.toLowerCase().replaceAll(" ", "_") + ".mp3";
	   
	    try {
	        // Sizes the buffer from available() and fills it with a single read, so the whole clip
	        // sits in memory before it is written.
	        size = fIn.available();
	        buffer = new byte[size];
	        fIn.read(buffer);
	        fIn.close();
	    } catch (IOException e) {
	        return false;
	    }
	    
	    // Creates the target folder, along with any missing parent folders, the first time a sound
	    // is saved.
	    boolean exists = (new File(sdcard)).exists();
	    if (!exists) {(new File(sdcard)).mkdirs();}
	    
	    FileOutputStream save = null;
	    try {
	        save = new FileOutputStream(sdcard + name);
	        save.write(buffer);
	        save.flush();
	        save.close();
	    } catch (FileNotFoundException e) {
	        // Only the constructor throws this, so no stream is open that would need closing.
	        return false;
	    } catch (IOException e) {
	    	// The stream is open here, as only its constructor throws FileNotFoundException.
	    	try { save.close(); } catch (IOException ignored) {}
	    	return false;
		}
	   
	    // Tell the media scanner about the new file so that it is
	    // immediately available to the user.
	    sendBroadcast(new Intent(
	     Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
	        Uri.parse("file://"+ sdcard+name)));
	    
	    // Insert it into the database
	    File file = new File(sdcard, name);

	    ContentValues values = new ContentValues();
	    // DATA points the media store row at the file just written, and TITLE and ARTIST both show
	    // the entry name.
	    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
	    values.put(MediaStore.MediaColumns.TITLE, wormsname);
	    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
	    values.put(MediaStore.Audio.Media.ARTIST, wormsname);
	    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
	    
	    // One of the three usage flags is set to true and the other two to false, matching showas.
	    if("ringtone".equals(showas))
	    {
		    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		    values.put(MediaStore.Audio.Media.IS_ALARM, false);
	    }
	    else if("notification".equals(showas))
	    {
		    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		    values.put(MediaStore.Audio.Media.IS_ALARM, false);
	    }
	    else if("alarm".equals(showas))
	    {
		    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		    values.put(MediaStore.Audio.Media.IS_ALARM, true);
	    }
	    
	    // Chooses the media store table for this path and then inserts the row; the URI returned
	    // by the insert is what the system default is set to.
	    Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
	    Uri newUri = this.getContentResolver().insert(uri, values);
    
	    // Makes the same three-way choice as the flags above, mapping showas to the type whose
	    // system default is replaced.
	    if("ringtone".equals(showas))
	    {	    	
	    	RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
	    }
	    else if("notification".equals(showas))
	    {
	    	RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION, newUri);
	    }
	    else if("alarm".equals(showas))
	    {
	    	RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM, newUri);
	    }
    
	    return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
	   MenuInflater menuInf=getMenuInflater();
	   // Adds the items from the setmenu resource, which include the about and exit items handled
	   // in onOptionsItemSelected.
	   menuInf.inflate(R.menu.setmenu, menu);
	   return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
	// About and exit open dialogs, and any other item goes to the default handling.
	switch(item.getItemId()){
	  case R.id.about: 
		aboutDialog();
	    return true;
	  case R.id.exit:
	    exitDialog();
	    return true;
	  default:
		 return super.onOptionsItemSelected(item);
	  }
	}
	
	public void exitDialog(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is not cancelable, so it closes only through Yes, which finishes the
		// activity, or No, which just dismisses it.
		builder.setMessage("Are you sure want to quit?")
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   finish();
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void aboutDialog(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is cancelable, so the back key dismisses it just as Ok does.
		builder.setMessage("Worms Armageddon Sounds\n\n" +
				"You can long press the sounds to set as " +
				"ringtone or notification ringtone\n\n" +
				"Jane Roe\n" +
				"jane.roe@mail.example")
		       .setCancelable(true)
		       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Replaces the default back behavior, so leaving always goes through the exit confirmation.
	 */
	@Override
	public void onBackPressed() 
	{
		exitDialog();
	}
}
