/*
 * Editing screen that loads a picture from the path passed in the intent, shows it as a background
 * under an erasable top layer, and saves or shares the result. onCreate reads the EXIF rotation,
 * fits the picture to the screen width, decodes it scaled and rotated into originalBitmap and
 * copies it into editedBitmap before adding a DrawingView. The invert and undo buttons flip
 * invertMode, capture the current on-screen result as the new editedBitmap and rebuild the
 * DrawingView so its background changes. drawPaint, drawPath, brushSize and the bitmaps are fields
 * shared with DrawingView and the listener classes.
 */
package visu.suni.picinvert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class InvertActivity extends Activity
{
    private String imagePath;
    /**
     * Absolute path of the last file written by saveBitmap, read by MediaScanListener when the
     * scanner connects.
     */
    String savedPath;
    private SeekBar brushSeekBar;
    private RelativeLayout innerLayout, outerLayout;
    /**
     * file: URI of the last saved file, attached to the share intent by OnShareButton.
     */
    private Uri shareUri;
    private Button invertButton, undoButton, brushButton;
    Paint drawPaint;
    Path drawPath;
    /**
     * originalBitmap holds the decoded, scaled and rotated picture; editedBitmap is the top layer
     * DrawingView erases; shareBitmap briefly holds a drawing-cache capture while saving.
     */
    Bitmap editedBitmap, originalBitmap, shareBitmap;
    /**
     * EXIF rotation in degrees: 0, 90, 180 or 270.
     */
    float rotation;
    /**
     * targetWidth and targetHeight are the picture size fitted to the screen by computeTargetSize,
     * before rotation is applied.
     */
    int targetWidth, targetHeight, screenWidth, screenHeight, sdkVersion;
    /**
     * brushSize starts at 35 and the seek bar keeps it within 0 to 70; invertMode 1 shows the
     * inverted background, 2 the plain picture.
     */
    int brushSize = 35, invertMode = 1;
    MediaScannerConnection mediaScanner;

    public static final String appTitle = "Pic Invert";
    public static final String folderName = "/picinvert/";

    AdRequest adRequest;
    InterstitialAd interstitialAd;

    /**
     * Decodes the file twice, first only the bounds and then the pixels at a power-of-two sample
     * size, then scales to targetWidth by targetHeight and rotates; returns null if any step
     * throws, e.g. for a missing file.
     */
    private Bitmap loadScaledBitmap(String path, float rotation) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream stream = new FileInputStream(path);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            int width = options.outWidth;
            int height = options.outHeight;
            int sampleSize = 1;
            
            // Halve the decode size until it is no more than twice the target width
            while ((width / 2) > targetWidth) {
            	width = (width / 2);
				height = (height / 2);
                // For a 4000 pixel wide file and targetWidth 1080, width goes from 4000 to 2000
                // and stops because 1000 is not above 1080, giving sampleSize 2.
                sampleSize = sampleSize * 2;
            }
            
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = sampleSize;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            stream = new FileInputStream(path);
            Bitmap decoded = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
			
            Matrix matrix = new Matrix();
            // The scale factors map the sampled size onto the target, e.g. 1080 / 2000 = 0.54.
            float sx = ((float) targetWidth) / width;
			float sy = ((float) targetHeight) / height;
            matrix.postScale(sx, sy);
            // Rotating after scaling means a 90 or 270 result has width and height swapped.
            matrix.postRotate(rotation);
            return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        }
        catch (Exception ex) {
        }
        
        return null;
    }
    
	/**
	 * Walks the view tree depth-first, detaching each background drawable's callback and emptying
	 * every ViewGroup after its children are handled.
	 */
	private void releaseViews(View view) {
	   if (view.getBackground() != null) {
	      view.getBackground().setCallback(null);
	   }
	   if (view instanceof ViewGroup) {
	      for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
	         releaseViews(((ViewGroup)view).getChildAt(i));
	      }
	      ((ViewGroup)view).removeAllViews();
	   }
	}
	
	/**
	 * Writes bitmap as PNG into the picinvert folder of external storage under filename plus .png,
	 * records shareUri and savedPath, then connects the media scanner; savedPath must be set first
	 * because MediaScanListener scans it once connected. Returns false if anything throws.
	 */
	public boolean saveBitmap(String filename, Bitmap bitmap) {
		boolean isSaved = false;
		
		try {
			final File dir = new File(Environment.getExternalStorageDirectory(), folderName);
			// The mkdirs result is ignored; an existing folder is fine, and a missing one makes
			// the output stream below throw.
			dir.mkdirs();
			
			final File imageFile = new File(dir, filename + ".png");
			final String uriString = "file:" + imageFile;
			shareUri = Uri.parse(uriString);
			savedPath = imageFile.getAbsolutePath();
			
			final FileOutputStream oStream = new FileOutputStream(savedPath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream);
			oStream.flush();
			oStream.close();
			connectMediaScanner();
			isSaved = true;
		}
		catch (Exception ex) {
		}
		
		return isSaved;
	}
	
	/**
	 * Fits the picture's bounds to the screen: a landscape picture gets width screenWidth and a
	 * smaller height, any other gets height screenWidth and a smaller width. E.g. 4000x3000 on a
	 * 1080-wide screen gives ratio 1.33 and 1080x810, while 3000x4000 gives ratio 0.75 and
	 * 810x1080.
	 */
	private void computeTargetSize(String path) {
        try {
			BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            float aspectRatio = ((float) options.outWidth) / options.outHeight;
            
            float width, height;
            if (1.0f < aspectRatio) {
            	width = screenWidth;
                height = width / aspectRatio;
            }
            else {
                height = screenWidth;
                width = height * aspectRatio;
            }
            
            targetWidth = (int) width;
            targetHeight = (int) height;
		}
		catch (Exception ex) {
		}
	}
	
	/**
	 * Maps the EXIF orientation tag to degrees; any other value, a missing tag or a read error
	 * gives 0.
	 */
	private float readRotation(String path) {
		float rotation = 0;
		try {
			ExifInterface exifReader = new ExifInterface(path);
			final int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotation = 90;
			}
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotation = 180;
			}
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotation = 270;
			}
		}
		catch(Exception ex) {
		}
		
		return rotation;
	}
	
	/**
	 * Toggles the brush size bar and swaps the brush button image to match.
	 */
	public void OnBrushButton(View view) {
		if (brushSeekBar.getVisibility() == View.VISIBLE) {
			brushSeekBar.setVisibility(View.INVISIBLE);
			brushButton.setBackgroundResource(R.drawable.brush_normal);
		}
		else {
			brushSeekBar.setVisibility(View.VISIBLE);
			brushButton.setBackgroundResource(R.drawable.brush_selected);
		}
	}
	
	/**
	 * Switches to inverted mode unless already there: captures innerLayout's drawing cache, which
	 * holds the current background plus the erased top layer, as the new editedBitmap, then
	 * replaces the DrawingView so it picks up mode 1.
	 */
	public void OnInvertButton(View view) {
		try {
			if (brushSeekBar.getVisibility() == View.VISIBLE) {
				brushSeekBar.setVisibility(View.INVISIBLE);
				brushButton.setBackgroundResource(R.drawable.brush_normal);
			}
			if (1 != invertMode) {
				invertMode = 1;
				invertButton.setBackgroundResource(R.drawable.invert_selected);
				undoButton.setBackgroundResource(R.drawable.undo_normal);
				innerLayout.invalidate();
				innerLayout.setDrawingCacheEnabled(true);
				Bitmap bitmap = innerLayout.getDrawingCache();
				if (editedBitmap != null && !editedBitmap.isRecycled()){
					editedBitmap.recycle();
					editedBitmap = null;
					System.gc();
				}
				// Copied into a mutable bitmap held by the activity, separate from the view's
				// drawing cache.
				editedBitmap = bitmap.copy(bitmap.getConfig(), true);
				innerLayout.removeAllViews();
				innerLayout.refreshDrawableState();
				// A new view is needed because the background is only chosen in the DrawingView
				// constructor.
				innerLayout.addView(new DrawingView(this, this));
			}
		}
		catch (Exception ex) {
		}
	}
	
	/**
	 * Hides the brush bar and asks for confirmation; the save itself happens in SaveClickListener.
	 */
	public void OnSaveButton(View view) {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		if (brushSeekBar.getVisibility() == View.VISIBLE) {
			brushSeekBar.setVisibility(View.INVISIBLE);
			brushButton.setBackgroundResource(R.drawable.brush_normal);
		}
		
		dialogBuilder.setMessage("Confirm Save")
			.setCancelable(false).setPositiveButton("Save", new SaveClickListener(this))
			.setNegativeButton("Cancel", new CancelClickListener(this));
		
		final AlertDialog alert = dialogBuilder.create();
		alert.show();
	}

	/**
	 * Captures innerLayout, saves it through saveBitmap under a fixed name so each share
	 * overwrites the previous file, and opens a chooser with the PNG's file URI as the stream; a
	 * failed save shows a toast instead.
	 */
	public void OnShareButton(View view) {
		try {
			innerLayout.invalidate();
			innerLayout.setDrawingCacheEnabled(true);
			if (brushSeekBar.getVisibility() == View.VISIBLE) {
				brushSeekBar.setVisibility(View.INVISIBLE);
				brushButton.setBackgroundResource(R.drawable.brush_normal);
			}
			shareBitmap = innerLayout.getDrawingCache();
			boolean isSaved = saveBitmap("picblurphoto", shareBitmap);
			shareBitmap = null;
			// Dropping the cache makes the next capture redraw from the current state.
			innerLayout.destroyDrawingCache();
			System.gc();
			
			if (!isSaved) {
				Toast.makeText(getApplicationContext(), "Failed to share!!", Toast.LENGTH_SHORT).show();
			}
			else {
				final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/png");
				shareIntent.putExtra("sms/body", appTitle);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, appTitle);
				shareIntent.putExtra(Intent.EXTRA_TEXT, appTitle);
				shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
				startActivity(Intent.createChooser(shareIntent, "Sharing Image"));
			} 
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Mirror of OnInvertButton for mode 2, where the rebuilt DrawingView shows the plain picture
	 * as background.
	 */
	public void OnUndoInvertButton(View view) {
		try {
			if (brushSeekBar.getVisibility() == View.VISIBLE) {
				brushSeekBar.setVisibility(View.INVISIBLE);
				brushButton.setBackgroundResource(R.drawable.brush_normal);
			}
			
			if (2 != invertMode) {
				invertMode = 2;
				undoButton.setBackgroundResource(R.drawable.undo_selected);
				invertButton.setBackgroundResource(R.drawable.invert_normal);
				innerLayout.invalidate();
				innerLayout.setDrawingCacheEnabled(true);
				Bitmap bitmap = innerLayout.getDrawingCache();
				if (editedBitmap != null && !editedBitmap.isRecycled()){
					editedBitmap.recycle();
					editedBitmap = null;
					System.gc();
				}
				editedBitmap = bitmap.copy(bitmap.getConfig(), true);
				innerLayout.removeAllViews();
				innerLayout.refreshDrawableState();
				innerLayout.addView(new DrawingView(this, this));
			}
		}
		catch (Exception ex) {
		}
	}
	
	/**
	 * Stretches bitmap to exactly newWidth by newHeight without filtering, e.g. 810x1080 to
	 * 1080x810 when a rotated frame swaps its sides.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
	    final int width = bitmap.getWidth();
	    final int height = bitmap.getHeight();
	    final Matrix matrix = new Matrix();
		matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
	    return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
	}
	
	/**
	 * Scanning starts only once MediaScanListener is told the connection is up.
	 */
	public void connectMediaScanner() {
		mediaScanner.connect();
	}
	
	// The brush clears pixels, revealing the background underneath
	public void initBrush(int size) {
		// Each call makes a fresh Path and Paint, so a size change during a stroke drops the path
		// drawn so far.
		drawPath = new Path();
		drawPaint = new Paint();
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setStrokeJoin(Paint.Join.ROUND);
		drawPaint.setStrokeCap(Paint.Cap.ROUND);
		drawPaint.setStrokeWidth(size);
		drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		drawPaint.setAntiAlias(true);
	}

	/**
	 * Posts an InvertAdLoader to the UI thread, which builds a fresh request and loads the
	 * interstitial with it.
	 */
	void loadAdAsync() {
    	try {
    		runOnUiThread(new InvertAdLoader(this));
    	}
    	catch (Exception ex) {
    	}
    }

    /**
     * Sets up the interstitial with InvertAdListener and starts loading; any failure closes the
     * activity.
     */
    void initAds() {
    	try {
	        adRequest = new AdRequest.Builder().a();
	        interstitialAd = new InterstitialAd(this);
	        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	        interstitialAd.setAdListener(new InvertAdListener(this));
	        loadAdAsync();
    	}
    	catch (Exception ex) {
    		finish();
    	}
    }
	
    /**
     * The first back press only hides an open brush bar. Otherwise, if a() on the interstitial
     * returns true, b() is called instead of leaving, and InvertAdListener finishes the activity
     * from its c() callback.
     */
    @Override
    public void onBackPressed() {
		if (brushSeekBar.getVisibility() == View.VISIBLE) {
			brushSeekBar.setVisibility(View.INVISIBLE);
			brushButton.setBackgroundResource(R.drawable.brush_normal);
		}
		else {
		    if (interstitialAd.a()) {
		    	interstitialAd.b();
		    }
		    else {
		        super.onBackPressed();
		    }
		}
    }
    
    /**
     * Order matters: rotation and target size must be known before loadScaledBitmap, and
     * editedBitmap, the frame size and the brush before the DrawingView is added, since its
     * constructor and touch handling read them.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invertmenu);
		sdkVersion = android.os.Build.VERSION.SDK_INT;
		
		try {
        	initAds();
        	
            final DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
			
			initBrush(brushSize);
			mediaScanner = new MediaScannerConnection(this, new MediaScanListener(this));
			// ImagePath is the extra set by MainActivity.openInvertActivity.
			imagePath = getIntent().getExtras().getString("ImagePath");
			if (null == imagePath) {
				finish();
			}
			
			rotation = readRotation(imagePath);
			computeTargetSize(imagePath);
			originalBitmap = loadScaledBitmap(imagePath, rotation);
			
			if (null == originalBitmap) {
				Toast.makeText(getApplicationContext(), "Image not Suuported", Toast.LENGTH_SHORT).show();
				finish();
			}
			else {
				innerLayout = findViewById(R.id.innerrelview);
				outerLayout = findViewById(R.id.relview);
				// A rotation of 90 or 270 swaps width and height for the top layer and the frame.
				if (90.0f == rotation || 270.0f == rotation) {
					editedBitmap = scaleBitmap(originalBitmap, targetHeight, targetWidth);
					outerLayout.getLayoutParams().width = targetHeight;
				    outerLayout.getLayoutParams().height = targetWidth;
				}
				else {
					editedBitmap = scaleBitmap(originalBitmap, targetWidth, targetHeight);
					outerLayout.getLayoutParams().width = targetWidth;
				    outerLayout.getLayoutParams().height = targetHeight;
				}
				
				brushSeekBar = findViewById(R.id.seekbar);
				brushSeekBar.setVisibility(View.INVISIBLE);
				// Caps the brush stroke width at 70 pixels.
				brushSeekBar.setMax(70);
				brushSeekBar.setProgress(brushSize);
				brushSeekBar.setOnSeekBarChangeListener(new BrushSizeListener(this));
				invertButton = findViewById(R.id.invert);
				undoButton = findViewById(R.id.undo);
				brushButton = findViewById(R.id.Brush);
				invertMode = 1;
				
				innerLayout.addView(new DrawingView(this, this));
			}
		}
		catch (Exception ex) {
		}
	}

    /**
     * Recycles both working bitmaps and detaches the view tree under parentlayout; errors are
     * ignored.
     */
    @Override
	public void onDestroy()
	{
		super.onDestroy();
		
		try {
			if (originalBitmap != null && !originalBitmap.isRecycled()){
				originalBitmap.recycle();
				originalBitmap = null;
				System.gc();
			}
			if (editedBitmap != null && !editedBitmap.isRecycled()){
				editedBitmap.recycle();
				editedBitmap = null;
				System.gc();
			}

			View rootView = findViewById(R.id.parentlayout);
			releaseViews(rootView);
			System.gc();
		}
		catch (Exception ex) {
		}
	}

    @Override
	public void onPause()
	{
		super.onPause();
	}
	
    @Override
	public void onResume() {
		super.onResume();
	}
}
