/*
 * Lists contacts that have a phone number, encodes an avatar image named in the launching intent
 * as JPEG, and writes it as the photo of the contact the user taps. onCreate fills the list and
 * starts the avatar load. A tap resolves a People URI into peopleUri and opens a dialog. Its Add
 * button writes the stream's bytes on a worker thread, and its Clear button writes null photo
 * data. thumbnail and stream are shared between the loading thread, the dialog and the lifecycle
 * callbacks, and handler carries results back to the main thread.
 */
package com.fenverix.android.avatardiy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.fenverix.android.avatardiy.api.AppUtils;

import java.io.ByteArrayOutputStream;

public class ContactListActivity extends Activity {

	/**
	 * Column names and URIs differ between the API 3/4 contacts provider and the one from API 5
	 * on, and the SDK level picks which set is used.
	 */
	private static final String CONTACT_NAME_API_5_AND_AFTER = "display_name";
	private static final String CONTACT_HAS_NUMBER_API_5_AND_AFTER = "has_phone_number";
	private static final String CONTACT_NAME_API_3_4 = "name";
	private static final String CONTACT_NUMBER_API_3_4 = "number";
	private static final Uri CONTACT_URI_API_3_AND_4 = 
		Uri.parse("content://contacts/people");
	private static final Uri CONTACT_URI_API_5_AND_AFTER = 
		Uri.parse("content://com.android.contacts/contacts"); 
	private static final Uri RAW_CONTACT_URI_API_5_AND_AFTER = 
		Uri.parse("content://com.android.contacts/raw_contacts");
	private static final String RAW_CONTACT_CONTACT_ID_API_5_AND_AFTER = "contact_id";
	
	private ListView contactsList;
	
	private Uri peopleUri;
	private Bitmap thumbnail;
	private ByteArrayOutputStream stream;
	
	private SimpleCursorAdapter myAdapter;
	
	private ProgressDialog progress = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list);
        
        contactsList = findViewById(R.id.contacts_list);
        contactsList.setOnItemClickListener(onItemClickListener);
        loadContactList();
        loadAvatar();
    }
    
    private ListView.OnItemClickListener onItemClickListener = 
    	new ListView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View view, int position, 
                    long id) {
				// position matches a cursor row because the adapter is backed by this same cursor.
				Cursor mCursor = myAdapter.getCursor();
				mCursor.moveToPosition(position);
				int idColumn = mCursor.getColumnIndex(Contacts.People._ID);
				long personId = mCursor.getLong(idColumn);
				// The photo target is always built on the API 3/4 People URI. From API 5 the list
				// holds aggregated contacts, and a person there is one of the contact's raw contacts.
				int androidVersion = Integer.valueOf(Build.VERSION.SDK);
				if(androidVersion != 3 && androidVersion != 4){
					Cursor rawContact = getContentResolver().query(RAW_CONTACT_URI_API_5_AND_AFTER,
							new String[]{ Contacts.People._ID }, RAW_CONTACT_CONTACT_ID_API_5_AND_AFTER
							+" = ?", new String[]{ String.valueOf(personId) }, null);
					rawContact.moveToFirst();
					// Only the first raw contact returned for the aggregated contact is used.
					personId = rawContact.getLong(0);
					rawContact.close();
				}
				peopleUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, personId);
				showDialog();
			}
	};
    
	// The contacts provider changed its URI and column names with API level 5.
	private void loadContactList(){
		Cursor cursor;
		String key;
		Uri targetUri;
		// Build.VERSION.SDK is a string, so it is parsed first; API 3 and 4 take the first branch,
		// and every other level takes the second.
		int androidVersion = Integer.valueOf(Build.VERSION.SDK);

		if(androidVersion == 3 || androidVersion == 4){
			key = CONTACT_NAME_API_3_4;
			String condition = 
					CONTACT_NUMBER_API_3_4 +" IS NOT NULL AND "+ CONTACT_NAME_API_3_4 +" IS NOT NULL";
			targetUri = CONTACT_URI_API_3_AND_4;
            cursor = getContentResolver().query(targetUri, null, 
            		condition, null, key);
        }
        else{
            key = CONTACT_NAME_API_5_AND_AFTER;
    		targetUri = CONTACT_URI_API_5_AND_AFTER;
            // Both branches sort by the name column, and the same key is bound to the contact_name
            // view.
            cursor = getContentResolver().query(targetUri, null, 
            		CONTACT_HAS_NUMBER_API_5_AND_AFTER+" = '1'", null, key);
        }
		// An empty result still gets an adapter, so after the toast the list just shows nothing.
		if(cursor.getCount()==0){
			Toast.makeText(this, "No Contact Found", Toast.LENGTH_SHORT).show();
		}
		String[] fromWhich = new String[]{ key };
		int[] toWhere = new int[]{ R.id.contact_name };
		myAdapter = new ContactListAdapter(this,  R.layout.contact_item, 
				cursor, fromWhich, toWhere);
		contactsList.setAdapter(myAdapter);
	}
	
	private void loadAvatar(){
		Bundle bundle = getIntent().getExtras();
		final String url = bundle.getString("url");
		if(url.startsWith("http://")){
			progress =  ProgressDialog.show(this, null, "Loading Avatar", true);
			Thread thread = new Thread(){
				public void run() {
					try{
						thumbnail = AppUtils.getBitmapFromUrl(url);
						// On a failed download this line is not reached and stream is not
						// assigned, which the Add button checks for.
						stream = new ByteArrayOutputStream();
						thumbnail.compress(Bitmap.CompressFormat.JPEG, 75, stream);
					}catch(Exception e){
						handler.post(new Runnable() {
        		    		public void run() {
        		    			Toast.makeText(ContactListActivity.this, 
        		    					"Error loading image", Toast.LENGTH_SHORT).show();
        		    		}
        		    	});
					}
					// The progress dialog is dismissed whether the load succeeded or threw.
					progress.dismiss();
				}
			};
			thread.start();
		}else{
			// Local files are decoded and encoded at JPEG quality 75 on the calling thread, the
			// same encoding the download path uses.
			thumbnail = BitmapFactory.decodeFile(url);
			stream = new ByteArrayOutputStream();
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 75, stream);
		}
	}
	
	private void showDialog(){
		View content =
			LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.contact_icon_dialog, null);
		
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_input_add)
				.setTitle("Add Contact Avatar")
				.setView(content)
				.setPositiveButton("Add", 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// No avatar to write when its download failed.
								if(stream == null){
									Toast.makeText(ContactListActivity.this, 
											"Error loading image", Toast.LENGTH_SHORT).show();
									return;
								}
								startThread();
							}
				})
				.setNegativeButton("Cancel",
						 new DialogInterface.OnClickListener() {
		                     public void onClick(DialogInterface dialog, int whichButton) {}
							}
				)
				.setNeutralButton("Clear", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Writes null photo data for the tapped contact directly on the main
						// thread, unlike Add.
						Contacts.People.setPhotoData(getContentResolver(),
								peopleUri, null);
						handler.post(new Runnable() {
		    		    	public void run() {
		    		    		Toast.makeText(ContactListActivity.this, 
		    		    				"Get Job Done!", Toast.LENGTH_SHORT).show();
		    		    	}
		    		    });
					}
				})
		        .show();
		// The preview is filled in after show(), through the same inflated view the dialog holds.
		ImageView contactIcon = content.findViewById(R.id.dialog_contact_image);
		contactIcon.setImageBitmap(thumbnail);
	}
	
	private void startThread(){
		progress =  ProgressDialog.show(this, null, "Adding icon to contact", true);
		Thread thread = new Thread(){
			public void run() {
				// The photo write finishes before the empty message is sent, so the toast and
				// dismissal in handler only follow a completed write.
				addContactIcon();
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}
	
	private void addContactIcon(){
		Contacts.People.setPhotoData(getContentResolver(),
				peopleUri, stream.toByteArray());
	}
	
	/**
	 * Created along with the activity on the main thread, so both the posted Runnables and message
	 * 0 from startThread run there; any message dismisses progress.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			progress.dismiss();
			Toast.makeText(ContactListActivity.this, 
					"Get Job Done!", Toast.LENGTH_SHORT).show();
			
		}
	};
	
	@Override
	protected void onStop() {
		try{
			// Closing a ByteArrayOutputStream has no effect on its data. Setting it to null drops
			// the encoded avatar once the activity stops; onStart encodes it again.
			if(stream!=null){
				stream.close();
				stream = null;
			}
		}catch(Exception e){
			//should do nothing
		}
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-encodes only when a thumbnail was already decoded, giving the same JPEG bytes that
		// onStop dropped.
		if(stream==null && thumbnail!=null){
			stream = new ByteArrayOutputStream();
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 75, stream);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the contacts cursor the adapter has held since loadContactList.
		myAdapter.getCursor().close();
		super.onDestroy();
	}
}
