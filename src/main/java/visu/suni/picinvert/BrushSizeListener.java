/*
 * Forwards seek bar moves to the editing activity: each progress change becomes the new brush size
 * and rebuilds its paint and path through initBrush.
 */
package visu.suni.picinvert;

import android.widget.SeekBar;

class BrushSizeListener implements SeekBar.OnSeekBarChangeListener 
{   
    final InvertActivity activity;
    
    BrushSizeListener(InvertActivity activity) {
        this.activity = activity;
    }
    
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		activity.brushSize = progress;
        activity.initBrush(activity.brushSize);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
