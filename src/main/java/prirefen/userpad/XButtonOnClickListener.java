package prirefen.userpad;

import android.view.View;

/**
 * Called when a type 7 XButton is released.
 */
public interface XButtonOnClickListener {
	void onClick(View v);
}
