package com.ui;

import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;

import java.util.LinkedList;

/**
 * Undo and redo for one EditText. A TextWatcher records every change of its text (where, what was
 * removed, what was put in); undo puts the removed text back, redo applies the change again.
 * setDefaultText sets the starting text without recording it and empties both histories.
 */
public class PerformEdit {

	EditText editText;
	LinkedList<Action> undoList = new LinkedList<Action>();
	LinkedList<Action> redoList = new LinkedList<Action>();
	/** True while this class changes the text itself, so the watcher leaves the change out. */
	boolean isPerforming = false;
	/** The text that the change being recorded removes, taken in beforeTextChanged. */
	CharSequence removing;

	public PerformEdit(EditText editText) {
		this.editText = editText;
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (isPerforming)
					return;
				removing = copy(s, start, start + count);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isPerforming || removing == null)
					return;
				CharSequence added = copy(s, start, start + count);
				if (removing.length() > 0 || added.length() > 0) {
					undoList.addLast(new Action(start, removing, added));
					redoList.clear();
				}
				removing = null;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Makes text the starting point: the editor shows it (its current content is kept as it is,
	 * spans and cursor included, when it already reads the same) and nothing before it can be
	 * undone.
	 */
	public void setDefaultText(CharSequence text) {
		undoList.clear();
		redoList.clear();
		if (!editText.getText().toString().equals(text.toString())) {
			isPerforming = true;
			editText.setText(text);
			isPerforming = false;
		}
	}

	public void undo() {
		if (undoList.isEmpty())
			return;
		Action action = undoList.removeLast();
		apply(action.start, action.added.length(), action.removed);
		redoList.addLast(action);
	}

	public void redo() {
		if (redoList.isEmpty())
			return;
		Action action = redoList.removeLast();
		apply(action.start, action.removed.length(), action.added);
		undoList.addLast(action);
	}

	void apply(int start, int length, CharSequence text) {
		Editable editable = editText.getText();
		isPerforming = true;
		editable.replace(start, start + length, text);
		isPerforming = false;
		Selection.setSelection(editText.getText(), start + text.length());
	}

	static CharSequence copy(CharSequence s, int start, int end) {
		// A copy keeps the spans (emoji images) of the text and does not change with the editor;
		// the keyboard's composing marks are left out.
		SpannableStringBuilder copy = new SpannableStringBuilder(s, start, end);
		BaseInputConnection.removeComposingSpans(copy);
		return copy;
	}

	static class Action {
		int start;
		CharSequence removed;
		CharSequence added;

		Action(int start, CharSequence removed, CharSequence added) {
			this.start = start;
			this.removed = removed;
			this.added = added;
		}
	}
}
