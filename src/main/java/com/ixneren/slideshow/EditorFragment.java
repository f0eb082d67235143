/*
 * Shows one slideshow document in a full-size movie player, with share and GIF buttons built in
 * code. onCreate loads the document through Documents into an Editor. onStart binds the rendering
 * client and plays a script made from the slideshow; onStop stops playback and unbinds; onDestroy
 * releases the player. Sharing opens the panel when a rendered video with matching settings is
 * already in the gallery folder, and otherwise starts a rendering job on the bound service. A
 * picked GIF is added to the slide that was playing, after which the document is saved and the
 * movie restarts.
 */
package com.ixneren.slideshow;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.SaveButton;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.media.MultiChannelAudioPlayer;
import com.ixneren.common.android.video.GlMoviePlayerController;
import com.ixneren.common.android.video.GlMoviePlayerView;
import com.ixneren.slideshow.lib.R;
import com.ixneren.slideshow.model.Slideshow;
import com.ixneren.video.rendering.VideoRenderingClient;
import com.ixneren.video.rendering.VideoRenderingService;

import java.io.File;
import java.io.IOException;

/**
 * The slideshow editor: plays the slideshow and shares its video, rendering it first when the
 * video is missing or was made with other settings.
 */
public class EditorFragment extends Fragment {
	static final String TAG = EditorFragment.class.getSimpleName();
	/**
	 * onActivityResult uses this request code to tell that a result comes from the GIF picker.
	 */
	private static final int requestGifSticker = 13;

	String documentId;
	String shareContent;
	Thread shareContentThread;
	SharePanel sharePanel;
	TextView saveLabel;
	SaveButton saveButton;
	Documents documents;
	Editor editor;

	private GlMoviePlayerView moviePlayerView;
	private GlMoviePlayerController moviePlayerController;
	private final VideoRenderingClient renderingClient = new VideoRenderingClient();
	private EditorFragmentFileRendererHelper rendererHelper;
	/**
	 * Player time at the moment the GIF button was pressed; onActivityResult maps it back to a
	 * slide.
	 */
	private int gifPressedTimeMs;

	/**
	 * @param share whether to share the slideshow as soon as it shows
	 */
	static EditorFragment create(String documentId, boolean share) {
		EditorFragment fragment = new EditorFragment();
		Bundle args = new Bundle();
		// did holds the document id and ssi the one-time share request; onCreate and onStart read
		// these keys.
		args.putString("did", documentId);
		args.putBoolean("ssi", share);
		fragment.setArguments(args);
		return fragment;
	}

	MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		documentId = getArguments().getString("did");
		documents = new Documents(getActivity());
		// The slideshow may be null here when loading fails; onStart, share and onActivityResult
		// each check for that.
		editor = new Editor(documentId, documents.getDocument(documentId));
		rendererHelper = new EditorFragmentFileRendererHelper(documentId, editor, renderingClient);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		FrameLayout root = new FrameLayout(context);
		moviePlayerView = new GlMoviePlayerView(context);
		moviePlayerView.setMovieGravity(Gravity.CENTER);
		root.addView(moviePlayerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// When the view is rebuilt for the same fragment, the old controller is released before it
		// is replaced.
		if (moviePlayerController != null) {
			moviePlayerController.release();
		}
		moviePlayerController = new GlMoviePlayerController(moviePlayerView, new MultiChannelAudioPlayer(context.getApplicationContext()));

		Button shareButton = new Button(context);
		shareButton.setId(R.id.editor_share);
		shareButton.setText(R.string.editor_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
		root.addView(shareButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));

		Button gifButton = new Button(context);
		gifButton.setId(R.id.editor_add_gif);
		gifButton.setText(R.string.editor_add_gif);
		gifButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read now, while the player still shows the slide the user saw.
				gifPressedTimeMs = moviePlayerController.getTimeMs();
				startActivityForResult(new Intent(getActivity(), GifPickerActivity.class), requestGifSticker);
			}
		});
		root.addView(gifButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));

		sharePanel = new SharePanel(context);
		root.addView(sharePanel.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Bound on every start and unbound in onStop; share treats a missing service as not ready.
		renderingClient.bind(getActivity(), null);
		Slideshow slideshow = editor.getSlideshow();
		if (slideshow == null) {
			Toast.makeText(getActivity(), R.string.editor_load_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// The player frames the movie to the slideshow's shape; an unknown id falls back to
		// square.
		moviePlayerView.setMovieAspectRatio(AspectRatio.fromId(slideshow.getAspectRatioId()).getRatio());
		playMovie();
		if (getArguments().getBoolean("ssi")) {
			// Cleared before sharing, so a later onStart, such as after returning from another
			// screen, doesn't share again.
			getArguments().putBoolean("ssi", false);
			share();
		}
	}

	private void playMovie() {
		moviePlayerController.reset();
		moviePlayerController.setScript(SlideshowRenderer.createMovieScript(getActivity().getApplicationContext(), editor.getSlideshow(), documentId));
		moviePlayerController.play();
	}

	/**
	 * A GIF sticker picked goes on the slide that was showing when GIF was pressed, in its middle.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Slideshow slideshow = editor.getSlideshow();
		// Only a successful GIF pick on a loaded slideshow that has slides goes on; anything else
		// is ignored.
		if (requestCode != requestGifSticker || resultCode != Activity.RESULT_OK || data == null || slideshow == null || slideshow.getSlideCount() == 0) {
			return;
		}
		long durationMs = SlideshowRenderer.getDurationMillis(slideshow);
		// Time maps to a slide by equal shares of the duration. For example, 3 slides over 9000
		// ms, pressed at 7000 ms, give 7000 * 3 / 9000 = 2. The min keeps a press at the very end
		// on the last slide, and max(1) avoids dividing by zero.
		int slide = (int) Math.min(slideshow.getSlideCount() - 1, gifPressedTimeMs * slideshow.getSlideCount() / Math.max(1, durationMs));
		slideshow.getSlide(slide).getTopImages().add(new Image(4, null, GifPickerActivity.getResultStickerId(data), 0.5f, 0.5f, 0.35f, false, 0, 0));
		try {
			// A failed save is only logged; the in-memory slideshow already holds the sticker, so
			// it still shows.
			Files.saveSlideshow(getActivity(), documentId, Files.SlideshowType.USER_GENERATED, slideshow);
		} catch (IOException e) {
			HandledExceptionLoggerFactory.getLogger().logException(e);
		}
		playMovie();
	}

	@Override
	public void onStop() {
		// Paired with onStart: each time the fragment leaves the screen, playback stops and the
		// rendering service is unbound.
		moviePlayerController.stop();
		renderingClient.unbind(getActivity());
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (moviePlayerController != null) {
			moviePlayerController.release();
		}
		super.onDestroy();
	}

	/**
	 * Shares the rendered video, or starts rendering it when it is missing or out of date.
	 */
	void share() {
		Context context = getActivity();
		if (editor.getSlideshow() == null || context == null) {
			return;
		}
		boolean upToDate;
		try {
			// The video is shared as it is only when its recorded settings match and the gallery
			// file exists; an IOException, such as no external storage, counts as out of date.
			upToDate = rendererHelper.hasMatchingConfig(context) && new File(Files.getGalleryFilePath(context, documentId)).exists();
		} catch (IOException e) {
			upToDate = false;
		}
		if (upToDate) {
			sharePanel.show();
			// The panel opens with its spinner before the share task starts; the task gets the
			// application context, not the activity.
			new StartShareIntentTask(this, context.getApplicationContext()).execute();
			return;
		}
		VideoRenderingService service = renderingClient.getRenderingService();
		// When the service is not yet bound or is already rendering, only a message is shown and
		// no job is queued.
		if (service == null || renderingClient.getStatus().isBusy()) {
			Toast.makeText(context, R.string.editor_rendering_busy, Toast.LENGTH_SHORT).show();
			return;
		}
		// Renders the same script the player uses to the cache path, with a listener built by the
		// helper.
		service.startJob(documentId, SlideshowRenderer.createMovieScript(context.getApplicationContext(), editor.getSlideshow(), documentId),
				Files.getRenderedVideoPath(context, documentId), rendererHelper.createFinalizingListener(context.getApplicationContext()));
		Toast.makeText(context, R.string.editor_rendering_started, Toast.LENGTH_SHORT).show();
	}

	void dismissShareOptions() {
		sharePanel.dismiss();
	}

	/**
	 * The panel of share actions under the movie; the share task fills it.
	 */
	static class SharePanel {
		private final LinearLayout view;

		SharePanel(Context context) {
			view = new LinearLayout(context);
			view.setOrientation(LinearLayout.VERTICAL);
			ProgressBar loading = new ProgressBar(context);
			// s1 is the loading spinner and t1 the container of actions; show relies on both ids.
			loading.setId(R.id.s1);
			view.addView(loading);
			LinearLayout actions = new LinearLayout(context);
			actions.setId(R.id.t1);
			actions.setOrientation(LinearLayout.VERTICAL);
			view.addView(actions);
			view.setVisibility(View.GONE);
		}

		boolean isShowing() {
			return view.getVisibility() == View.VISIBLE;
		}

		View findView(int id) {
			return view.findViewById(id);
		}

		void show() {
			((ViewGroup) findView(R.id.t1)).removeAllViews();
			findView(R.id.s1).setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);
		}

		void dismiss() {
			view.setVisibility(View.GONE);
		}
	}
}
