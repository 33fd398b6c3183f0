/*
 * Start screen that gets a picture from the gallery or the camera and hands its file path to
 * InvertActivity. Gallery picks return a content URI that getPathFromUri turns into a file path;
 * camera shots go to a file URI made beforehand and kept in photoUri. Both then take the same
 * step: if a() on the interstitial returns true, b() is called and MainAdListener opens the editor
 * later, otherwise the editor opens at once. Back press asks whether to see more apps or exit.
 */
package visu.suni.picinvert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class MainActivity extends Activity
{
	/**
	 * File path handed to InvertActivity, set just before it is opened.
	 */
	private String imagePath;
    /**
     * Output file for the pending camera shot; null until the camera button is used.
     */
    private Uri photoUri = null;
    
    // Store search for the publisher's apps, opened by OnMoreButton and by MoreClickListener.
    static final String moreAppsUrl = "market://search?q=pub:Sample+Publisher&c=apps";
    
    AdRequest adRequest;
    InterstitialAd interstitialAd;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        setContentView(R.layout.mainmenu);
        initAds();
    }
    
    @Override
    public void onBackPressed() {
    	showExitDialog();
    }
    
    /**
     * Keeps photoUri for the camera result in case this activity is recreated meanwhile.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 32 is the gallery request from OnGalleryButton, 16 the camera request, and 48 only
        // finishes this activity.
        if (32 == requestCode)
        {
            if (resultCode != RESULT_CANCELED) {
                Uri uri = data.getData();
                if (uri != null) {
                    try {
                        // A null path makes toString throw, so that case also ends in the
                        // unsupported-image toast.
                        imagePath = getPathFromUri(uri).toString();
                        // If b() is called here, MainAdListener.c() opens the editor instead of
                        // this branch.
                        if (interstitialAd.a()) {
                            interstitialAd.b();
                        } 
                        else {
                            openInvertActivity();
                        }
                    }
                    catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Image not Supported", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        else if (16 == requestCode) {
            // Only photoUri is used, possibly restored by onCreate after a recreation; the
            // returned data intent is not read.
            if (resultCode != RESULT_CANCELED && photoUri != null) {
                try {
                    imagePath = photoUri.getPath();
                    if (interstitialAd.a()) {
                        interstitialAd.b();
                    }
                    else {
                        openInvertActivity();
                    }
                }
                catch (Exception ex) {
                }
            }
        }
        else if (48 == requestCode) {
            finish();
        }
    }
    
    public void OnCameraButton(View view) { 
        try {
            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            // Named by the current time in milliseconds at the storage root, so each shot gets a
            // new file.
            photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), String.valueOf(System.currentTimeMillis()) + ".jpg"));
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(cameraIntent, 16);
        }
        catch(Exception ex) {
        }
    }

    public void OnGalleryButton(View view) {
        try {
            final int sdkVersion = android.os.Build.VERSION.SDK_INT;
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            // EXTRA_LOCAL_ONLY is only added from Honeycomb (API 11) up.
            if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            }
            
            startActivityForResult(Intent.createChooser(intent, "Select a picture"), 32);
        }
        catch (Exception ex) {
        }
    }

    public void OnMoreButton(View view) {
        try {
            Intent playStore = new Intent(Intent.ACTION_VIEW);
            playStore.setData(Uri.parse(moreAppsUrl));
            startActivity(playStore);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Reads the DATA column of the first row returned for the URI.
     */
    public String getPathFromUri(Uri uri) {
        final Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(columnIndex);
    }

    /**
     * Yes goes to MoreClickListener and No to ExitClickListener, which finishes this activity.
     */
    public void showExitDialog() {
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Thank you for using this app!!");
        dialogBuilder.setMessage("Want to try more?");
        
        dialogBuilder.setPositiveButton("Yes", new MoreClickListener(this));
        dialogBuilder.setNegativeButton("No", new ExitClickListener(this));
        
        dialogBuilder.show();
    }
    
    /**
     * Passes imagePath as the ImagePath extra that InvertActivity.onCreate reads.
     */
    void openInvertActivity() {
        Intent intent = new Intent(MainActivity.this, InvertActivity.class);
        intent.putExtra("ImagePath", imagePath);
        startActivity(intent);
    }
    
    /**
     * Posts a MainAdLoader to the UI thread to request a fresh interstitial.
     */
    void loadAdAsync() {
    	try {
    		runOnUiThread(new MainAdLoader(this));
    	}
    	catch (Exception ex) {
    	}
    }

    /**
     * Any failure during ad setup closes the start screen.
     */
    void initAds() {
    	try {
	        adRequest = new AdRequest.Builder().a();
	        interstitialAd = new InterstitialAd(this);
	        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	        interstitialAd.setAdListener(new MainAdListener(this));
	        loadAdAsync();
    	}
    	catch (Exception ex) {
    		finish();
    	}
    }
    
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
    
	@Override
	public void onResume()
	{
		super.onResume();
	}
}
