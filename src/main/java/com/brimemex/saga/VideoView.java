package com.brimemex.saga;

import android.content.Context;

/**
 * The surface the game's videos play in; MainActivity adds it hidden over the game view.
 */
public class VideoView extends android.widget.VideoView {
	public VideoView(Context context) {
		super(context);
	}
}
