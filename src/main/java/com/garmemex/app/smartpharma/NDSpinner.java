package com.garmemex.app.smartpharma;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Spinner;

import java.lang.reflect.Field;

/**
 * A Spinner that also notifies its OnItemSelectedListener when the already-selected position is
 * selected again.
 */
public class NDSpinner extends Spinner{

	public NDSpinner(Context context, AttributeSet attrs)
	    {
	        super(context, attrs);
	    }

	 public NDSpinner(Context context) {
		        super(context);
	    }

	 public NDSpinner(Context context, AttributeSet attrs, int defStyle) {
		        super(context, attrs, defStyle);
	    }
	 
	 /**
	     * Tha fields we need to modify from the parent classes are private so we need
	     * to grab them by reflection.
	     */
	    private void ignoreOldSelectionByReflection() {
	        try {
	            Field reqField;
	            // Walks exactly three levels up from the runtime class. A subclass of NDSpinner
	            // would shift that level, and the lookup would fail, be logged, and leave plain
	            // Spinner behaviour. Setting -1 makes the parent treat the next selection as a
	            // change.
	            reqField = this.getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("mOldSelectedPosition");
	            reqField.setAccessible(true);
	            reqField.setInt(this, -1);
	        } catch (Exception e) {
	            Log.d("Exception Private", "ex", e);
	        }
	    }

	    @Override
	    public void setSelection(int position, boolean animate) {
	        // Compared before the super call, since afterwards the position always equals the
	        // selection.
	        boolean sameSelected = position == getSelectedItemPosition();
	        // The same position is notified by the manual call below, so the parent must not
	        // notify it as a change too.
	        if (!sameSelected) ignoreOldSelectionByReflection();
	        super.setSelection(position, animate);
	        if (sameSelected && getOnItemSelectedListener() != null) {
	            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
	            getOnItemSelectedListener().onItemSelected(this, getSelectedView(),
	                    position, getSelectedItemId());
	        }
	    }

	    @Override
	    public void setSelection(int position) {
	        // This overload does not call the listener itself when the position is unchanged.
	        ignoreOldSelectionByReflection();
	        super.setSelection(position);
	    }
}
