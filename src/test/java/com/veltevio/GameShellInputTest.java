/*
 * Exercises the game's text input panel and its picture results through BaseActivity's static
 * calls and onActivityResult. The show helper opens a panel with showTextInput and waits until
 * BaseActivity.mTextInput is a new instance that is showing. Tests then find the panel's EditText
 * and Button by walking its view tree. Picture tests feed results with request codes 997 and 998
 * and expect a crop started for result with code 999; the crop's result leads to a
 * nativeCapturedNotify line in the captured output. Each test launches the game again and closes
 * the output afterwards.
 */
package com.veltevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.veltevio.view.textinput.TextInputPanel;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import testutil.Host;

/** The text input panel and the album, camera and crop results, as the game's native layer and Android drive them. */
@RunWith(RobolectricTestRunner.class)
public class GameShellInputTest {
	private BaseActivity game;
	/**
	 * Captures the lines the shell prints; tests wait on a line with await or search all of it
	 * with text.
	 */
	private Host.Output out;

	@Before
	public void launch() {
		game = Host.launchGame();
		out = new Host.Output();
	}

	/**
	 * Finishes X5 first, then closes the output capture.
	 */
	@After
	public void close() {
		Host.finishX5();
		out.close();
	}

	@Test
	public void textInputShowsItsAttributesAndSendsTheConfirmedText() {
		// Opens a panel with text "ab", hint "Name", a maximum length of 5 and a single line.
		TextInputPanel first = show("ab", "Name", 5, false);
		EditText edit = find(first.getWindow().getDecorView(), EditText.class);
		assertEquals("ab", edit.getText().toString());
		assertEquals("Name", edit.getHint().toString());
		// closeTextInput closes the current panel without confirming it, so "ab" must never reach
		// the game.
		BaseActivity.closeTextInput();
		assertFalse(first.isShowing());
		TextInputPanel panel = show("", "Name", 5, false);
		edit = find(panel.getWindow().getDecorView(), EditText.class);
		edit.setText("hello world");
		// The first Button in the view tree is taken as the confirm button.
		find(panel.getWindow().getDecorView(), Button.class).performClick();
		// The panel's maximum length is 5, so "hello world" is cut down to "hello" before it is
		// sent.
		assertTrue(out.await("game: nativeTextInputFinished(hello)"));
		assertFalse(panel.isShowing());
		// Checked after the await, when the confirmed text has already been printed.
		assertFalse(out.text().contains("nativeTextInputFinished(ab)"));
	}

	@Test
	public void keyboardTypesAndItsActionKeyConfirm() {
		// Multi-line with no maximum length starts as a text field with the multi-line flag.
		TextInputPanel panel = show("", "", 0, true);
		EditText edit = find(panel.getWindow().getDecorView(), EditText.class);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, edit.getInputType());
		// Input type 2 changes the EditText that is already showing to signed numbers, with no new
		// panel.
		BaseActivity.setTextInputInputType(2);
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, edit.getInputType());
		BaseActivity.setTextInputReturnType(2);
		assertEquals(2, BaseActivity.getTextInputReturnType());
		// Masked with IME_MASK_ACTION because imeOptions can carry flags besides the action.
		assertEquals(EditorInfo.IME_ACTION_SEND, edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		edit.setText("-42");
		// onEditorAction calls the editor-action listener as the keyboard's send key would, and
		// that confirms "-42".
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertTrue(out.await("game: nativeTextInputFinished(-42)"));
		assertFalse(panel.isShowing());
	}

	/**
	 * An album result, request code 997 with a content URI, must start a crop of the same URI with
	 * an EXTRA_OUTPUT file. Once bytes are in that file and the crop returns OK, the file's path
	 * reaches the game.
	 */
	@Test
	public void albumPictureIsCroppedAndItsPathReachesTheGame() throws Exception {
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(game).callOnActivityResult(997, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = awaitCrop();
		assertEquals(picked, crop.intent.getData());
		File output = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(output.toPath(), new byte[] { 1, 2, 3 }); // what the crop activity writes
		// receiveResult matches the crop intent to the request it was started with, so the result
		// arrives under code 999.
		shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertTrue(out.await("game: nativeCapturedNotify(" + output.getPath() + ")"));
	}

	/**
	 * A camera result (998 with no data) crops camera_capture.jpg. The first crop's output gets
	 * one byte, like an old result, then a second camera result's crop is cancelled: the game must
	 * get an empty path, not that old file. Last, a cancelled album result must show the toast
	 * compared below literally.
	 */
	@Test
	public void cameraShotIsCroppedAndCancellationsSendNoPicture() throws Exception {
		shadowOf(game).callOnActivityResult(998, Activity.RESULT_OK, null);
		IntentForResult crop = awaitCrop();
		assertEquals("camera_capture.jpg", crop.intent.getData().getLastPathSegment());
		File output = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(output.toPath(), new byte[] { 1 }); // a stale crop from before
		shadowOf(game).callOnActivityResult(998, Activity.RESULT_OK, null);
		crop = awaitCrop();
		// A cancelled crop with null data.
		shadowOf(game).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		assertTrue(out.await("game: nativeCapturedNotify()"));
		shadowOf(game).callOnActivityResult(997, Activity.RESULT_CANCELED, null);
		assertTrue(Host.idleUntil(() -> "选择图片失败(0)".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	private static TextInputPanel show(String text, String hint, int maxLength, boolean multiLine) {
		// Keeps the current panel, which may be null, so the wait below passes only for a newly
		// created panel that is showing.
		TextInputPanel before = BaseActivity.mTextInput;
		BaseActivity.showTextInput(text, hint, maxLength, multiLine);
		assertTrue(Host.idleUntil(() -> BaseActivity.mTextInput != before && BaseActivity.mTextInput.isShowing(), 5000));
		return BaseActivity.mTextInput;
	}

	/**
	 * Waits up to 5 s for an activity started for result, then takes it off the queue, so each
	 * call uses up one crop intent. It checks request code 999 and the crop action.
	 */
	private IntentForResult awaitCrop() {
		assertTrue(Host.idleUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null, 5000));
		IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(999, crop.requestCode);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		return crop;
	}

	/**
	 * Depth-first pre-order search: returns the view itself when it matches, otherwise the first
	 * match among the children in child order, or null when there is none. Views that are not
	 * groups skip the loop.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
