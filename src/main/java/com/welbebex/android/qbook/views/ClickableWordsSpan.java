/*
 * Makes a word in an AudioTextView tappable. A single tap plays the word's audio, a quick double
 * tap spells it letter by letter through the word's child sub-texts, and a "play" command plays a
 * partial video instead. onClick measures tap timing, and a delayed Handler message decides
 * whether a first tap stays a single tap. Playback is started by
 * AudioTextView.startTextAudioAnimation with this span. When onPrepared gets the prepared player,
 * it starts it, posts the start of the text highlighting, and chains the next letter from each
 * completion until the word's letters are spoken.
 */
package com.welbebex.android.qbook.views;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.welbebex.android.qbook.content.Asset;
import com.welbebex.android.qbook.content.FilterOptions;
import com.welbebex.android.qbook.content.SubText;
import com.welbebex.android.qbook.content.TextTiming;

import java.util.List;

/**
 * The Class ClickableWordsSpan, allows for touching a word
 * and play its audio file.
 */
public class ClickableWordsSpan extends ClickableSpan implements
		MediaPlayer.OnPreparedListener {

	private TextTiming textTiming = null;
	public SubText subText = null;
	private AudioTextView audioTextView = null;

	/**
	 * Two taps this many milliseconds apart or closer count as a double tap: taps at 0 and 200 ms
	 * spell the word, while taps at 0 and 400 ms are two single taps.
	 */
	private static final long DOUBLE_PRESS_INTERVAL = 325; // milliseconds

	private long lastPressTime;
	private boolean mHasDoubleClicked = false;

	private char[] speelingArray;
	private boolean speelingHappening = false;
	/**
	 * speelingIndex is the child sub-text now playing. totalLettersSpoken sums the lengths of
	 * finished children after the first, and spelling ends when it reaches the word's name length.
	 */
	private int speelingIndex = 0;
	private int totalLettersSpoken = 0;
	private static final String TAG = "ClickableWordsSpan";

	private boolean playingSelection = false;

	public ClickableWordsSpan(TextTiming textTiming, SubText subText) {
		this.textTiming = textTiming;
		this.subText = subText;
	}

	/**
	 * A "play" command needs at least three ';'-separated fields. The third field is matched
	 * against the additional info of the float video element's assets, and the last match wins.
	 * With no match, nothing plays. Outside an AudioTextView, both word and letter taps stay
	 * allowed, but with no AudioTextView to play through they play nothing.
	 */
	@Override
	public void onClick(View view) {
		Boolean canClick = true;
		Boolean canDbClick = true;

		if (view instanceof AudioTextView) {
			FilterOptions filterOptions = ((AudioTextView) view)
					.getActivity().getFilterOptions();

			if (textTiming.getCommand().toLowerCase().startsWith("play")) {
				String command = textTiming.getCommand();
				String[] split = command.split(";");
				String additionalInfoId = split[2];

				List<Asset> assets = ((AudioTextView) view).getActivity()
						.getFloatVideoElement().getAssets();
				String videoPath = "";
				for (Asset asset : assets) {
					Log.i(TAG,
							"AssetAddInfo: " + asset.getAdditionalInfo()
									+ " / " + additionalInfoId);
					if (asset.getAdditionalInfo().equals(additionalInfoId)) {
						videoPath = asset.getFilename();
					}
				}
				if (videoPath.length() > 0) {
					((AudioTextView) view).getActivity().playPartialVideo(
							videoPath);
				}
				return;
			}

			// Without a "play" command, the activity's filter options decide whether single taps
			// (words) and double taps (letters) act.
			canClick = filterOptions.getIsWordTouchable();
			canDbClick = filterOptions.getIsLetterTouchable();
		}

		long pressTime = System.currentTimeMillis(); // record current time
														// in milliseconds

		if (pressTime - lastPressTime <= DOUBLE_PRESS_INTERVAL) {
			mHasDoubleClicked = true;

			if (canDbClick == false)
				return;

			// Completions only continue the spelling when the word has a non-empty name.
			if (textTiming.getName().length() > 0)
				speelingHappening = true;

			speelingIndex = 0;
			totalLettersSpoken = 0;

			final List<SubText> children = subText.getChildren();

			// The first child starts the spelling and marks the word's start location. With no
			// children, or outside an AudioTextView, a double tap plays nothing.
			if (children.size() > 0 && view instanceof AudioTextView) {
				audioTextView = ((AudioTextView) view);
				audioTextView.setSubTextsClickedWord(children);
				audioTextView
						.setParentWordStartLocation(children.get(0).getLocation());
				audioTextView.startTextAudioAnimation(this, children.get(0)
						.getAssetId(), true);
			}
		} else {
			final View currView = view;
			mHasDoubleClicked = false;

			final Boolean canClickFinal = canClick;
			final ClickableWordsSpan span = this;

			// play the word only if no double press follows within the interval
			android.os.Handler myHandler = new android.os.Handler() {
				@Override
				public void handleMessage(Message m) {
					// The flag is read when the message arrives, so a second tap within the
					// interval suppresses this word playback; a sub-text with asset id 0 also
					// plays nothing.
					if (mHasDoubleClicked == false && canClickFinal
							&& subText.getAssetId() != 0 && currView instanceof AudioTextView) {

						speelingHappening = false;

						audioTextView = ((AudioTextView) currView);
						Log.i("ClickableWordsSpan", "Word clicked: "
								+ textTiming.getName());
						audioTextView.startTextAudioAnimation(span, subText
								.getAssetId(), true);
					}
				}
			};

			Message m = new Message();
			myHandler.sendMessageDelayed(m, DOUBLE_PRESS_INTERVAL);
		}
		// Updated on every tap, so three quick taps count as one single tap followed by two double
		// taps.
		lastPressTime = pressTime; // set last press time to current time
	}

	/**
	 * Needs audioTextView, which onClick sets before playback starts; the start highlight task
	 * gets the current spelling state.
	 */
	public void onPrepared(MediaPlayer mediaPlayer) {
		mediaPlayer.start();
		final MediaPlayer localMediaPlayer = mediaPlayer;

		final Handler handler = this.audioTextView.getHandler();
		final List<SubText> children = this.subText.getChildren();

		handler.post(audioTextView.getTextTimingTask(this.textTiming,
				AudioTextView.POSITION_HINT_START, speelingHappening,
				speelingIndex));

		final ClickableWordsSpan span = this;

		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// For a name "cat" with children [word, c, a, t], each with audio and
						// length 1: after the word the total stays 0 and c plays; after c it is 1
						// and a plays; after a it is 2 and t plays; after t it is 3, equal to the
						// name length, so the end highlight is posted.
						if (speelingHappening) {
							Log.d(TAG, "OnCompletion: totalLettersSpoken: "
									+ totalLettersSpoken
									+ " textTiming.getName().length():  "
									+ textTiming.getName().length());

							SubText subText = children.get(speelingIndex);

							if (speelingIndex >= 1) {
								totalLettersSpoken += subText.getLength();
							}

							if (totalLettersSpoken < textTiming.getName()
									.length() && speelingIndex + 1 < children.size()) {
								speelingIndex++;

								Boolean foundNextLetter = false;

								// skip letters without audio until the next playable one
								while (foundNextLetter == false) {
									subText = children.get(speelingIndex);

									if (subText.getAssetId() > 0) {
										foundNextLetter = true;

										localMediaPlayer.stop();
										Log
												.i("ClickableWordsSpan",
														"Playing speelingIndex: "
																+ speelingIndex
																+ " assetID: "
																+ children.get(
																		speelingIndex)
																		.getAssetId());
										audioTextView
												.startTextAudioAnimation(
														span,
														children
																.get(speelingIndex)
																.getAssetId(), true);
									} else {

										// A letter without audio still counts toward the total.
										// Running past the last child or reaching the name length
										// ends the spelling with the end highlight.
										totalLettersSpoken += subText
												.getLength();
										speelingIndex++;

										if (speelingIndex >= children.size()) {
											foundNextLetter = true;
											handler
													.post(audioTextView
															.getTextTimingTask(
																	null,
																	AudioTextView.POSITION_HINT_END));
											speelingHappening = false;
										} else {
											subText = children
													.get(speelingIndex);
											if (totalLettersSpoken >= textTiming
													.getName().length()) {
												foundNextLetter = true;
												handler
														.post(audioTextView
																.getTextTimingTask(
																		null,
																		AudioTextView.POSITION_HINT_END));
												speelingHappening = false;
											}
										}
									}
								}

							} else {
								handler.post(audioTextView.getTextTimingTask(
										null, AudioTextView.POSITION_HINT_END));
								speelingHappening = false;
							}

						} else {
							// A plain word playback only posts the end highlight.
							handler
									.post(audioTextView
											.getTextTimingTask(
													null,
													AudioTextView.POSITION_HINT_END));
						}
					}
				});
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// Apart from the link colour set by the superclass, the span's text looks like normal
		// text: no underline and a transparent background.
		ds.setUnderlineText(false);
		ds.bgColor = Color.TRANSPARENT;
	}

	/**
	 * Stop sppelling.
	 */
	public void stopSppelling() {
		speelingHappening = false;
	}

	public void setPlayingSection(boolean playingSelection) {
		this.playingSelection = playingSelection;
	}

	public boolean getPlayingSection() {
		return this.playingSelection;
	}

	public TextTiming getTextTiming() {
		return this.textTiming;
	}
}
