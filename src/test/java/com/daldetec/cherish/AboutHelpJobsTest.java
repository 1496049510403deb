/*
 * Robolectric tests that drive the About and Help screens as a signed-in user. They check what
 * each button starts, shows in a dialog, copies to the clipboard or toasts. Started activities are
 * read back through nextStarted, and dialogs through dialog(). The feedback test fills the
 * dialog's text fields by position, submits, and reads the sent message back as JSON from shared
 * preferences. It expects the user name and id written by signedIn to travel with the message.
 */
package com.daldetec.cherish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Issue 13, job 9: About (its log out is tested with the sign-in jobs) and Help with feedback. */
public class AboutHelpJobsTest extends AppTest {

	/**
	 * Reads the text of the first item of the primary clip, so call it only after a copy action
	 * has filled the clipboard.
	 */
	private static String clipboard() {
		ClipboardManager c = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		return c.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void aboutOpensTheStoreTheLetterTheContactExportAndHelp() throws Exception {
		signedIn();
		click(start(MainActivity.class), R.id.tv_about);
		Activity about = follow();

		// Rating and checking for updates both send the user to the same market details link for
		// the app's package.
		click(about, R.id.btn_market_score);
		assertEquals("market://details?id=com.daldetec.cherish", nextStarted().getDataString());
		click(about, R.id.btn_check_update);
		assertEquals("market://details?id=com.daldetec.cherish", nextStarted().getDataString());
		click(about, R.id.tv_letter);
		assertTrue(texts(dialog()).contains("写给你的一封信"));
		click(about, R.id.tv_donate);
		// The copy button sits in the dialog that donate opens, so the latest dialog is fetched
		// after the click.
		click(dialog(), R.id.btn_copy);
		assertEquals("复制成功", toast());
		assertEquals("1000000001@mail.example", clipboard());
		click(about, R.id.btn_output);
		assertEquals(ExportActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(about, R.id.btn_needhelp);
		assertEquals(HelpActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * Depth-first walk that adds EditTexts in child order, so the first field laid out lands at
	 * index 0 and the second at index 1; the feedback test fills fields by these indexes.
	 */
	private static void editTexts(View v, List<EditText> out) {
		if (v instanceof EditText) {
			out.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				editTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void helpAnswersTheQuestionsAndFeedbackCarriesTheUsersDetails() throws Exception {
		signedIn();
		Activity help = start(HelpActivity.class);
		ListView questions = (ListView) help.findViewById(R.id.ls);
		assertTrue(texts(questions).startsWith("[我换了手机数据还在吗, 查看, 如何恢复数据"));
		// Taps the second question using the view and position 1; its answer opens in a dialog.
		questions.performItemClick(questions.getChildAt(1), 1, 1);
		assertTrue(texts(dialog()).startsWith("[亲，你可在侧栏的云空间，查看并手动恢复数据哦"));
		click(help, R.id.btn_qq);
		click(dialog(), R.id.btn_click);
		assertEquals("1000000001", clipboard());

		click(help, R.id.btn_feedback);
		AlertDialog feedback = (AlertDialog) dialog();
		List<EditText> fields = new ArrayList<EditText>();
		editTexts(feedback.getWindow().getDecorView(), fields);
		fields.get(0).setText("希望增加字体");
		fields.get(1).setText("ming@example.com");
		feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted before the toast and the stored message are read.
		idle();
		assertEquals("感谢您的反馈", toast());
		// Messages are kept as one JSON array string under "messages"; with the "[]" default an
		// unsent message makes getJSONObject(0) throw, which fails the test.
		JSONObject sent = new JSONArray(app().getSharedPreferences("fb_standin", Context.MODE_PRIVATE)
				.getString("messages", "[]")).getJSONObject(0);
		assertEquals("希望增加字体", sent.getString("content"));
		assertEquals("ming@example.com", sent.getJSONObject("contact").getString("plain"));
		// The remark carries the signed-in user's name and uid as written by signedIn.
		assertEquals("13800000000", sent.getJSONObject("remark").getString("name"));
		assertEquals("1", sent.getJSONObject("remark").getString("id"));
	}
}
