/*
 * Shows the diary books as a shelf, in a grid or a list, and once a book is opened shows its
 * diaries either flat or grouped by month, with dialogs to add, rename, lock, pin, hide, delete
 * and batch move or delete. Books and diaries come from DButil. The shelf order, pinned ids,
 * month-grouping ids and auto-open id are JSON or plain strings kept as DButil settings, and some
 * older values are still read from the "sf_diary" SharedPreferences. loadBookCategory rebuilds the
 * shelf, and loadBookDetailById rebuilds the open book from cur_book_id and cur_book_info, which
 * showBookDetail sets from temp_book_info. A visible ln_top means a book is open and a visible
 * ln_bottom means the shelf; changes reach the host through handleUpdateCallBack, and diaries
 * reach ViewDiaryActivity through the static DataManager.sharedList.
 */
package com.daldetec.cherish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.BookBatchAdapter;
import com.adapter.BookDetailExpandListAdapter;
import com.adapter.BookDetailListAdapter;
import com.adapter.BookGridAdapter;
import com.adapter.BookListAdapter;
import com.adapter.ChooseBookToMoveAdapter;
import com.lorvivan.BookExpandParentEnity;
import com.lorvivan.BookInfo;
import com.lorvivan.DataManager;
import com.lorvivan.DiaryInfo;
import com.daldetec.cherish.MyCallBack.MyCallBackLong;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.sql.DButil;
import com.tool.EnUtils;
import com.tool.TextUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor builds the whole view in rootView, loads the shelf and may open the default book
 * at once, so the module is ready as soon as it is constructed.
 */
public class ModuleBooks extends MyModule implements OnClickListener {

	ImageView img_pattern;
	Button btn_create;
	Button btn_create_bg;

	LinearLayout ln_bottom;
	RelativeLayout re_top;

	Button btn_back;
	Button btn_add;
	Button btn_sort;
	GridView gridView;
	ListView lv_books;

	LinearLayout ln_top;
	TextView tv_title;
	ListView lv_detail;
	View footView;
	ExpandableListView lv_detail_expand;
	BookGridAdapter booksAdapter;
	BookListAdapter booksListAdapter;
	BookDetailListAdapter mBookDetailAdapter;
	BookDetailExpandListAdapter mBookDetailExpandListAdapter;

	/**
	 * -1 means no book has been opened yet; loadBookDetailById does nothing while it stays -1.
	 */
	int cur_book_id = -1;
	/**
	 * Book on the detail page; the menus write DButil and then edit this object in memory, so the
	 * title and shelf can repaint without a reload.
	 */
	BookInfo cur_book_info;
	/**
	 * Book just tapped on the shelf or found by checkAutoOpen; it becomes cur_book_info only
	 * through showBookDetail, after any password check.
	 */
	BookInfo temp_book_info;

	/**
	 * Shelf order after the saved sort and pinning; the move dialog and the non-VIP limit of 10
	 * books also read it.
	 */
	List<BookInfo> books_list;
	/**
	 * Diaries of the open book in DButil order; batch selections and ViewDiaryActivity's index
	 * both point into it by position.
	 */
	List<DiaryInfo> cur_infos;

	/**
	 * Id of the book to open on start, read in checkAutoOpen and set by the book menu. Values of 0
	 * or below open nothing.
	 */
	int cur_default_id = -1;

	/**
	 * First visible shelf position, shared by the grid and the list; it is saved when scrolling
	 * stops and restored after each rebuild.
	 */
	int book_grid_first_index;
	/**
	 * Same for the flat diary list; showBookDetail resets it to 0, so a newly opened book starts
	 * at the top.
	 */
	int detail_lv_frist_index;
	/**
	 * Last expanded month group and last clicked child, used to reselect that child when the
	 * grouped view is rebuilt.
	 */
	int group_index;
	int child_index;

	// 批量移动
	BookBatchAdapter batchAdapter;
	/**
	 * Batch time range in epoch milliseconds; each time the range dialog opens, the start resets
	 * to 24 hours ago and the end to now.
	 */
	long batch_pick_stat_time;
	long batch_pick_end_time;

	/**
	 * When true, the next grouped rebuild skips restoring group_index and child_index; it is set
	 * for the first load and when grouping is toggled, and cleared after each grouped load.
	 */
	boolean isNoAutoExpand;

	SharedPreferences sf;

	public ModuleBooks(Activity context, MODE mode) {
		this.my_type = TYPE.BOOK;
		this.my_mode = mode;
		this.mContext = context;
		// Preferences for the shelf view style, the account password and name, and the older
		// settings that the DButil keys fall back to.
		sf = mContext.getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
		rootView = LayoutInflater.from(mContext).inflate(
				R.layout.module_diarybook, null);

		img_pattern = (ImageView) rootView.findViewById(R.id.img_pattern);
		btn_create = (Button) rootView.findViewById(R.id.btn_create);
		btn_create_bg = (Button) rootView.findViewById(R.id.btn_create_bg);
		ln_bottom = (LinearLayout) rootView.findViewById(R.id.ln_bottom);
		re_top = (RelativeLayout) rootView.findViewById(R.id.re_top);
		btn_back = (Button) rootView.findViewById(R.id.btn_back);
		btn_add = (Button) rootView.findViewById(R.id.btn_add);
		btn_sort = (Button) rootView.findViewById(R.id.btn_sort);
		btn_back.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		btn_sort.setOnClickListener(this);

		gridView = (GridView) rootView.findViewById(R.id.gridView);
		gridView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// Only the resting position is kept, so scroll events in between cost nothing.
					book_grid_first_index = gridView.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});

		lv_books = (ListView) rootView.findViewById(R.id.lv_books);
		lv_books.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					book_grid_first_index = lv_books.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		// Each list gets a footer, so a click can land one past the data; the item listeners skip
		// that position.
		lv_books.addFooterView(LayoutInflater.from(mContext).inflate(
				R.layout.bottom_book_detail_lv, null));

		ln_top = (LinearLayout) rootView.findViewById(R.id.ln_top);
		rootView.findViewById(R.id.btn_show_books).setOnClickListener(this);
		rootView.findViewById(R.id.btn_operation).setOnClickListener(this);
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		lv_detail = (ListView) rootView.findViewById(R.id.lv_detail);
		lv_detail.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					detail_lv_frist_index = lv_detail.getFirstVisiblePosition();
				}

			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		footView = LayoutInflater.from(mContext).inflate(
				R.layout.bottom_book_detail_lv, null);
		lv_detail.addFooterView(footView);

		lv_detail_expand = (ExpandableListView) rootView
				.findViewById(R.id.lv_detail_expand);
		lv_detail_expand.addFooterView(LayoutInflater.from(mContext).inflate(
				R.layout.bottom_book_detail_lv, null));
		// The first grouped load must not jump to a child position that was never chosen.
		isNoAutoExpand = true;
		// Only SELF mode offers creating diaries; the other modes also hide the back button.
		if (mode == MODE.SELF) {
			btn_create.setOnClickListener(this);
			btn_create.setVisibility(View.VISIBLE);
			btn_create_bg.setOnClickListener(this);
			btn_create_bg.setVisibility(View.VISIBLE);
		} else {
			btn_back.setVisibility(View.GONE);
			btn_create.setVisibility(View.GONE);
			btn_create_bg.setVisibility(View.GONE);
		}
		// checkAutoOpen looks the id up through the adapter that loadBookCategory just built, so
		// it must run second.
		loadBookCategory();
		checkAutoOpen();
	}

	/**
	 * Repaints the open book's adapter without rereading DButil; nothing happens while the shelf
	 * is showing, and checkExpandMode picks which of the two adapters is in use.
	 */
	public void specialUpdate() {
		if (ln_top.getVisibility() == View.VISIBLE) {
			if (checkExpandMode(cur_book_id)) {
				mBookDetailExpandListAdapter.notifyDataSetChanged();
			} else {
				mBookDetailAdapter.notifyDataSetChanged();
			}
		}
	}

	public void refresh() {
		// Reloads the shelf, reloads the open book if one is showing, then notifies the host.
		loadBookCategory();
		if (ln_top.getVisibility() == View.VISIBLE) {
			loadBookDetailById();
		}
		handleUpdateCallBack();
	}

	@Override
	public void createStuff() {
		Intent intent = new Intent(mContext, AddDiaryActivity.class);
		// With a book open, the new diary is preset to that book; from the shelf no book is
		// passed.
		if (ln_top.getVisibility() == View.VISIBLE) {
			if (cur_book_info != null) {
				intent.putExtra(AddDiaryActivity.BOOK_ID, cur_book_info.getId());
				intent.putExtra(AddDiaryActivity.BOOKE_NAME,
						cur_book_info.getName());
			}
		}
		mContext.startActivityForResult(intent, MainActivity.REQUEST_ADD_DIARY);
	}

	@Override
	public void checkNeedUpdateByRequestCode(int requestCode) {
		// Each listed request may have changed books or diaries, so the module is marked for a
		// reload that updateByState performs; any other code leaves the state as it is.
		switch (requestCode) {
		case MainActivity.REQUEST_ADD_DIARY:
		case MainActivity.REQUEST_VIEW_DIARY:
		case MainActivity.REQUEST_CALENDAR:
		case MainActivity.REQUEST_BOOKS:
		case MainActivity.REQUEST_SEARCH:
		case MainActivity.REQUEST_SORT_BOOK:
			mState = UPDATE_STATE.UPDATE;
			break;

		}
	}

	@Override
	public void updateByState() {
		switch (mState) {
		case UPDATE:
			loadBookCategory();
			if (ln_top.getVisibility() == View.VISIBLE) {
				loadBookDetailById();
			}
			break;
		}
		// The state goes back to NONE in every case, so one marking causes at most one reload.
		mState = UPDATE_STATE.NONE;
	}

	@Override
	void handleUpdateCallBack() {
		// Notifies the listener, and in SELF mode also sets RESULT_OK on the host activity so it
		// reports a change when it finishes.
		if (updateCallBack != null) {
			updateCallBack.callBack();
		}
		if (my_mode == MODE.SELF) {
			mContext.setResult(Activity.RESULT_OK);
		}
	}

	@Override
	public boolean onBackPress() {
		// Back closes an open book without reloading and reports the press as handled; on the
		// shelf it returns false so the host handles it.
		boolean isNeedPress = false;
		if (ln_top.getVisibility() == View.VISIBLE) {
			backToTop(false);
			isNeedPress = true;
		}
		return isNeedPress;
	}

	void loadBookCategory() {
		List<BookInfo> originalBooks = DButil.getInstance(mContext)
				.fetchAllBookEntiy();
		// An empty database gets one book; the entry added here is built with id 1 rather than
		// read back, which matches the menus that refuse to delete or lock book 1.
		if (originalBooks.size() == 0) {
			DButil.getInstance(mContext).insertBookByName("默认");// id1
			BookInfo info = new BookInfo();
			info.setId(1);
			info.setBg_index(0);
			info.setName("默认");
			int count = DButil.getInstance(mContext).countDiaryByBookId(
					info.getId());
			info.setCount(count);
			originalBooks.add(info);
		} else {
			// Each book's diary count is fetched one query per book.
			for (BookInfo info : originalBooks) {
				int count = DButil.getInstance(mContext)
						.countDiaryByBookId(info.getId());
				info.setCount(count);
			}

		}
		// sort
		ArrayList<Integer> sortIDs = new ArrayList<Integer>();
		// The saved order has the form {"data":[{"id":n},...]}; on a parse error the ids read
		// before it are kept.
		try {
			String targetStr = DButil.getInstance(mContext).findSettingValue(
					"_key_books_sort");
			if (targetStr != null) {
				JSONObject jsonObject = new JSONObject(targetStr);
				JSONArray idsArray = jsonObject.getJSONArray("data");
				if (idsArray != null) {
					int length = idsArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject stoneJson = idsArray.getJSONObject(i);
						Integer id = stoneJson.getInt("id");
						sortIDs.add(id);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With fewer than two saved ids the DButil order stays; otherwise books follow the saved
		// ids, books missing from them follow in DButil order, and ids with no book are skipped.
		// Example: saved [3,1] on books [1,2,3] gives [3,1] then [3,1,2].
		if (sortIDs.size() <= 1) {
			books_list = originalBooks;
		} else {
			ArrayList<BookInfo> dataArray = new ArrayList<BookInfo>();
			for (Integer id : sortIDs) {
				for (BookInfo info : originalBooks) {
					if (id == info.getId()) {
						dataArray.add(info);
						break;
					}
				}
			}
			originalBooks.removeAll(dataArray);
			dataArray.addAll(originalBooks);
			books_list = dataArray;
		}
		// Pinned books come first, in the order they were pinned.
		JSONArray topIds = getTopedBooksIdsArray();
		// Walking the pinned ids from last to first and moving each to the front leaves the first
		// pinned on top: pinned [5,2] on [1,2,3,5] gives [2,1,3,5], then [5,2,1,3]. An id with no
		// book moves nothing.
		for (int i = topIds == null ? -1 : topIds.length() - 1; i >= 0; i--) {
			int top_id = topIds.optJSONObject(i).optInt("id");
			for (BookInfo info : books_list) {
				if (info.getId() == top_id) {
					books_list.remove(info);
					books_list.add(0, info);
					break;
				}
			}
		}
		// The open book's menu changes its book on the shelf, so it follows the new objects.
		for (BookInfo info : books_list) {
			if (cur_book_info != null && info.getId() == cur_book_info.getId()) {
				cur_book_info = info;
			}
		}
		// sort
		boolean is_show_as_list = sf.getBoolean("_book_show_list", false);
		if (!is_show_as_list) {
			lv_books.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			booksAdapter = new BookGridAdapter(mContext, books_list);
			gridView.setAdapter(booksAdapter);
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// A book with a password goes through the unlock dialog and others open at
					// once; temp_book_info carries the choice into either path.
					temp_book_info = (BookInfo) booksAdapter.getItem(position);
					if (TextUnit.checkStringGood(temp_book_info.getPwd())) {
						showUnlockBookDialog();
					} else {
						showBookDetail();
					}

				}
			});
			try {
				// Restores the position saved by the scroll listener; an error is only printed.
				gridView.setSelection(book_grid_first_index);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			lv_books.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			booksListAdapter = new BookListAdapter(mContext, books_list);
			lv_books.setAdapter(booksListAdapter);
			lv_books.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position equal to getCount() is the footer added in the constructor.
					if (position != booksListAdapter.getCount()) {
						temp_book_info = (BookInfo) booksListAdapter
								.getItem(position);

						if (TextUnit.checkStringGood(temp_book_info.getPwd())) {
							showUnlockBookDialog();
						} else {
							showBookDetail();
						}

					}
				}

			});
			try {
				lv_books.setSelection(book_grid_first_index);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Repaints the visible shelf adapter after in-memory BookInfo edits without rereading DButil;
	 * the same preference as in loadBookCategory picks the adapter.
	 */
	void updateBooksShowing() {
		boolean is_show_as_list = sf.getBoolean("_book_show_list", false);
		if (!is_show_as_list) {
			if (booksAdapter != null) {
				try {
					booksAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else {
			if (booksListAdapter != null) {
				try {
					booksListAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Opens temp_book_info. cur_book_id must be set before loadBookDetailById, which reads it, and
	 * the two layouts swap only after the data is in place.
	 */
	void showBookDetail() {
		cur_book_info = temp_book_info;
		cur_book_id = cur_book_info.getId();
		tv_title.setText(cur_book_info.getName());
		detail_lv_frist_index = 0;
		loadBookDetailById();
		ln_top.setVisibility(View.VISIBLE);
		ln_bottom.setVisibility(View.GONE);
	}

	void checkAutoOpen() {
		// The DButil setting wins; the older int under "_default_book" is used only when no
		// setting exists, and -1 there means none.
		String autoopen_book_id_str = DButil.getInstance(mContext)
				.findSettingValue("_key_book_default_open");
		if (autoopen_book_id_str == null) {
			try {
				int default_id = sf.getInt("_default_book", -1);
				if (default_id != -1) {
					autoopen_book_id_str = default_id + "";
				}
			} catch (Exception e) {
				autoopen_book_id_str = null;
			}
		}
		if (autoopen_book_id_str != null) {
			// Unchecking the default in the book menu stores "-1", which lands here and opens
			// nothing.
			cur_default_id = Integer.valueOf(autoopen_book_id_str);
			if (cur_default_id > 0) {
				// The book is found through whichever shelf adapter is visible; if neither view is
				// visible, temp_book_info keeps its earlier value.
				if (gridView.getVisibility() == View.VISIBLE
						&& booksAdapter != null) {
					temp_book_info = booksAdapter.getInfoById(cur_default_id);
				} else if (lv_books.getVisibility() == View.VISIBLE
						&& booksListAdapter != null) {
					temp_book_info = booksListAdapter
							.getInfoById(cur_default_id);
				}
				if (temp_book_info != null) {
					// A book with a password is never opened automatically, even when it is the
					// default.
					if (!TextUnit.checkStringGood(temp_book_info.getPwd())) {
						// 加密的不能自动打开
						showBookDetail();
					}
				}
			}
		}
	}

	/**
	 * Tells whether the book shows its diaries grouped by month: true when its id appears in the
	 * {"ids":[{"id":n},...]} list under "_key_boook_expand". Id 0 is looked up as book 1.
	 */
	boolean checkExpandMode(int book_id) {
		boolean isExpand = false;
		if (book_id == 0) {// 0 按默认本本处理
			book_id = 1;
		}
		try {
			String targetStr = DButil.getInstance(mContext).findSettingValue(
					"_key_boook_expand");
			// With no DButil value, an older list in SharedPreferences is copied into DButil and
			// used; with neither, the answer is false.
			if (targetStr == null) {
				// 从以前的地方移过来
				String str = sf.getString("_expand_book_id_list", null);
				if (str != null) {
					targetStr = str;
					DButil.getInstance(mContext).addOrUpdateValue(
							"_key_boook_expand", targetStr);
				} else {
					return isExpand;
				}

			}
			JSONObject jsonObject = new JSONObject(targetStr);
			JSONArray jsonArray = jsonObject.getJSONArray("ids");
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject itemObject = jsonArray.getJSONObject(i);
				int id = itemObject.getInt("id");
				if (id == book_id) {
					isExpand = true;
					break;
				}
			}
		} catch (Exception e) {
			// Parse errors are printed and answer false.
			e.printStackTrace();
		}
		return isExpand;
	}

	/**
	 * Appends the id without checking whether it is already there; removeExpandID drops every
	 * copy, so a duplicate does not survive removal. On any error, null is written to the setting.
	 */
	void addExpandID(int book_id) {
		try {
			String str = DButil.getInstance(mContext).findSettingValue(
					"_key_boook_expand");
			// The older SharedPreferences list is taken as the base when DButil has none, and the
			// result is then saved to DButil.
			if (str == null) {
				// 从以前的地方移过来
				str = sf.getString("_expand_book_id_list", null);
			}
			String json_str;
			if (str == null) {
				JSONObject rootObject = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				JSONObject itemObject = new JSONObject();
				itemObject.put("id", book_id);
				jsonArray.put(itemObject);
				rootObject.put("ids", jsonArray);
				json_str = rootObject.toString();
			} else {
				JSONObject jsonObject = new JSONObject(str);
				JSONArray jsonArray = jsonObject.getJSONArray("ids");
				JSONObject itemObject = new JSONObject();
				itemObject.put("id", book_id);
				jsonArray.put(itemObject);

				JSONObject rootObject = new JSONObject();
				rootObject.put("ids", jsonArray);
				json_str = rootObject.toString();
			}
			DButil.getInstance(mContext).addOrUpdateValue(
					"_key_boook_expand", json_str);

		} catch (Exception e) {
			e.printStackTrace();
			DButil.getInstance(mContext).addOrUpdateValue(
					"_key_boook_expand", null);
		}
	}

	/**
	 * Rebuilds the grouping list without any entry for this id (id 0 counts as book 1). Nothing is
	 * written when no list exists, and on an error null is written to the setting.
	 */
	void removeExpandID(int book_id) {
		try {
			if (book_id == 0) {// 0 按默认本本处理
				book_id = 1;
			}
			String str = DButil.getInstance(mContext).findSettingValue(
					"_key_boook_expand");
			if (str == null) {
				// 从以前的地方移过来
				str = sf.getString("_expand_book_id_list", null);
			}
			if (str != null) {
				ArrayList<Integer> int_ids = new ArrayList<Integer>();
				JSONObject jsonObject = new JSONObject(str);
				JSONArray jsonArray = jsonObject.getJSONArray("ids");
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject itemObject = jsonArray.getJSONObject(i);
					int id = itemObject.getInt("id");
					if (id != book_id) {
						int_ids.add(id);
					}
				}
				JSONObject rootObject = new JSONObject();
				JSONArray array = new JSONArray();
				for (Integer id : int_ids) {
					JSONObject itemObject = new JSONObject();
					itemObject.put("id", id);
					array.put(itemObject);
				}
				rootObject.put("ids", array);
				DButil.getInstance(mContext).addOrUpdateValue(
						"_key_boook_expand", rootObject.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
			DButil.getInstance(mContext).addOrUpdateValue(
					"_key_boook_expand", null);
		}
	}

	/**
	 * Returns the pinned ids in the order they were pinned, or null when none are stored or the
	 * value fails to parse; a failed parse also writes null to the setting.
	 */
	JSONArray getTopedBooksIdsArray() {
		JSONArray array = null;
		try {
			String targetStr = DButil.getInstance(mContext).findSettingValue(
					"_key_boook_top");
			if (targetStr != null) {
				JSONObject jsonObject = new JSONObject(targetStr);
				array = jsonObject.getJSONArray("ids");
			}
		} catch (Exception e) {
			DButil.getInstance(mContext).addOrUpdateValue(
					"_key_boook_top", null);
		}
		return array;
	}

	/**
	 * Scans every entry rather than stopping at the first match; on an error the pinned setting is
	 * written as null and the answer is false.
	 */
	boolean checkIsTop(int book_id) {
		boolean isTop = false;
		try {
			JSONArray idsArray = getTopedBooksIdsArray();
			if (idsArray == null) {
				return isTop;
			}
			int length = idsArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject itemObject = idsArray.getJSONObject(i);
				int id = itemObject.getInt("id");
				if (id == book_id) {
					isTop = true;
				}

			}
		} catch (Exception e) {
			DButil.getInstance(mContext).addOrUpdateValue(
					"_key_boook_top", null);
			isTop = false;
		}
		return isTop;
	}

	/**
	 * Appends the id to the end, so later pins sit below earlier ones on the shelf. The menu only
	 * calls it when the box changes to checked, and that box starts from checkIsTop.
	 */
	void addTopId(int book_id) {
		try {
			JSONArray idsArray = getTopedBooksIdsArray();
			String json_str;
			if (idsArray == null) {
				JSONObject rootObject = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				JSONObject itemObject = new JSONObject();
				itemObject.put("id", book_id);
				jsonArray.put(itemObject);
				rootObject.put("ids", jsonArray);
				json_str = rootObject.toString();
			} else {
				JSONObject itemObject = new JSONObject();
				itemObject.put("id", book_id);
				idsArray.put(itemObject);
				JSONObject rootObject = new JSONObject();
				rootObject.put("ids", idsArray);
				json_str = rootObject.toString();
			}
			DButil.getInstance(mContext).addOrUpdateValue(
					"_key_boook_top", json_str);
		} catch (Exception e) {
			DButil.getInstance(mContext).addOrUpdateValue(
					"_key_boook_top", null);
		}
	}

	void removeTopId(int book_id) {
		try {
			// Rebuilds the list without every entry for this id; nothing is written when no list
			// exists.
			JSONArray jsonArray = getTopedBooksIdsArray();
			if (jsonArray != null) {
				ArrayList<Integer> int_ids = new ArrayList<Integer>();
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject itemObject = jsonArray.getJSONObject(i);
					int id = itemObject.getInt("id");
					if (id != book_id) {
						int_ids.add(id);
					}
				}
				JSONObject rootObject = new JSONObject();
				JSONArray array = new JSONArray();
				for (Integer id : int_ids) {
					JSONObject itemObject = new JSONObject();
					itemObject.put("id", id);
					array.put(itemObject);
				}
				rootObject.put("ids", array);
				DButil.getInstance(mContext).addOrUpdateValue(
						"_key_boook_top", rootObject.toString());
			}
		} catch (Exception e) {
			DButil.getInstance(mContext).addOrUpdateValue(
					"_key_boook_top", null);
		}
	}

	/**
	 * Reloads the open book's diaries from DButil and shows them either grouped by month in
	 * lv_detail_expand or flat in lv_detail, depending on checkExpandMode. Both modes open a
	 * tapped diary in ViewDiaryActivity with a copy of cur_infos.
	 */
	void loadBookDetailById() {
		if (cur_book_id != -1) {
			cur_infos = DButil.getInstance(mContext).fetchDiaryEntiyByBookId(
					cur_book_id);
			if (checkExpandMode(cur_book_id)) {
				lv_detail_expand.setVisibility(View.VISIBLE);
				lv_detail.setVisibility(View.GONE);
				// The flat adapter is dropped, so only the grouped view holds this book's data.
				lv_detail.setAdapter(null);
				ArrayList<BookExpandParentEnity> parents = new ArrayList<BookExpandParentEnity>();
				HashMap<Integer, ArrayList<DiaryInfo>> maps = new HashMap<Integer, ArrayList<DiaryInfo>>();
				// Diaries are bucketed by year-month key. Example: dates in March, March, February
				// give groups [March (2), February (1)], with temp_index 0, 1 and 2.
				for (int i = 0; i < cur_infos.size(); i++) {
					DiaryInfo info = cur_infos.get(i);
					// The diary's position in cur_infos, kept so that a child click can still open
					// at the right place in the whole book.
					info.setTemp_index(i);
					Integer key = TextUnit.getTimeIntegerYYMM(info.getDate());
					ArrayList<DiaryInfo> list = maps.get(key);
					if (list == null) {
						list = new ArrayList<DiaryInfo>();
						list.add(info);
						maps.put(key, list);
						BookExpandParentEnity p = new BookExpandParentEnity();
						p.setDate_str(TextUnit
								.getTimeStrYYMM(info.getDate()));
						p.setKey(key);
						parents.add(p);
					} else {
						list.add(info);
					}
				}
				ArrayList<ArrayList<DiaryInfo>> childs = new ArrayList<ArrayList<DiaryInfo>>();
				// Groups keep the order in which their month first appears in cur_infos, and each
				// group gets its diary count.
				for (int i = 0; i < parents.size(); i++) {
					BookExpandParentEnity p = parents.get(i);
					ArrayList<DiaryInfo> c = maps.get(p.getKey());
					p.setCount(c.size());
					childs.add(c);
				}
				mBookDetailExpandListAdapter = new BookDetailExpandListAdapter(
						mContext, parents, childs, new ClickPhotoListener());
				mBookDetailExpandListAdapter
						.setIsNoShowEmotionAnWeather(cur_book_info.getNo_em());
				lv_detail_expand.setAdapter(mBookDetailExpandListAdapter);
				lv_detail_expand
						.setOnGroupExpandListener(new OnGroupExpandListener() {
							@Override
							public void onGroupExpand(int groupPosition) {
								// Remembers the open group and collapses all others, so at most
								// one month is expanded at a time.
								group_index = groupPosition;
								int count = lv_detail_expand
										.getExpandableListAdapter()
										.getGroupCount();
								for (int i = 0; i < count; i++) {
									if (groupPosition != i) {
										lv_detail_expand.collapseGroup(i);
									}
								}
							}
						});
				// After a reload in the same mode, this returns to the child clicked last.
				if (!isNoAutoExpand) {
					lv_detail_expand.setSelectedChild(group_index, child_index,
							true);
				}
				isNoAutoExpand = false;
				lv_detail_expand
						.setOnChildClickListener(new OnChildClickListener() {

							@Override
							public boolean onChildClick(ExpandableListView arg0,
									View arg1, int groupPosition,
									int childPosition, long arg4) {
								// The whole book goes to ViewDiaryActivity as a copy, opened at
								// the diary's index in cur_infos through temp_index, not at its
								// position inside the group.
								child_index = childPosition;
								DiaryInfo info = (DiaryInfo) mBookDetailExpandListAdapter
										.getChild(groupPosition, childPosition);
								int id = info.getId();

								ArrayList<DiaryInfo> ls = new ArrayList<DiaryInfo>();
								ls.addAll(cur_infos);

								Bundle bundle = new Bundle();
								bundle.putInt("index", info.getTemp_index());
								bundle.putInt("id", id);

								DataManager.sharedList = ls;
								Intent intent = new Intent(mContext,
										ViewDiaryActivity.class);
								intent.putExtras(bundle);
								mContext.startActivityForResult(intent, MainActivity.REQUEST_VIEW_DIARY);
								return true;
							}
						});
			} else {
				lv_detail.setVisibility(View.VISIBLE);
				lv_detail_expand.setVisibility(View.GONE);
				// The flat list is also given the photo click listener, so tapping photos in
				// either mode opens the preview.
				mBookDetailAdapter = new BookDetailListAdapter(mContext,
						cur_infos, new ClickPhotoListener());
				mBookDetailAdapter
						.setIsNoShowEmotionAnWeather(cur_book_info.getNo_em());
				lv_detail.setAdapter(mBookDetailAdapter);
				lv_detail
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								if (position != cur_infos.size()) {// 最后一个是假的
									DiaryInfo d = (DiaryInfo) mBookDetailAdapter
											.getItem(position);
									int id = d.getId();

									ArrayList<DiaryInfo> ls = new ArrayList<DiaryInfo>();
									ls.addAll(cur_infos);
									Intent intent = new Intent(mContext,
											ViewDiaryActivity.class);
									// No header is added, so position equals the diary's index in
									// cur_infos and in the copied list.
									intent.putExtra("index", position);
									intent.putExtra("id", id);
									DataManager.sharedList = ls;
									mContext.startActivityForResult(intent, MainActivity.REQUEST_VIEW_DIARY);
								}

							}
						});
				try {
					// Restores the flat list's scroll; after showBookDetail this is the top.
					lv_detail.setSelection(detail_lv_frist_index);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * Repaints whichever detail adapter matches the current mode without rebuilding it; use
	 * loadBookDetailById when the grouping itself must change.
	 */
	void updateBookDetailShowing() {
		if (!checkExpandMode(cur_book_id)) {
			if (mBookDetailAdapter != null) {
				try {
					mBookDetailAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else {
			if (mBookDetailExpandListAdapter != null) {
				try {
					mBookDetailExpandListAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**************************** for _books listener ********************************/

	@Override
	public void onClick(View view) {
		// btn_show_books returns to the shelf without reloading, and btn_back finishes the host
		// activity.
		switch (view.getId()) {
		case R.id.btn_create_bg:
			createStuff();
			break;
		case R.id.btn_create:
			createStuff();
			break;
		case R.id.btn_back:
			mContext.finish();
			break;
		case R.id.btn_add:
			showAddDialog();
			break;
		case R.id.btn_sort:
			showBookSortDialog();
			break;
		case R.id.btn_show_books:
			backToTop(false);
			break;
		case R.id.btn_operation:
			showOperationDialg();
			break;
		}

	}

	/**
	 * With isReload the shelf is rebuilt and the host notified first; the detail page is hidden
	 * either way, while cur_book_id keeps its value.
	 */
	void backToTop(boolean isReload) {
		if (isReload) {
			loadBookCategory();
			handleUpdateCallBack();
		}
		ln_top.setVisibility(View.GONE);
		ln_bottom.setVisibility(View.VISIBLE);
	}

	void showAddDialog() {
		// While the recovery notice is pending, it is shown instead of the add dialog and no book
		// is added.
		if (MainActivity.isFirstInVipRecovery) {
			final Dialog dialog_relogin_unlock = new Dialog(mContext,
					R.style.theme_myDialog);
			dialog_relogin_unlock
					.setContentView(R.layout.dialog_vip_relogin_unlock);
			dialog_relogin_unlock.setCancelable(false);
			dialog_relogin_unlock.show();
			dialog_relogin_unlock.findViewById(R.id.btn_cancle)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only cancel clears the flag and saves it; ok just closes, so the
							// notice shows again on the next add.
							MainActivity.isFirstInVipRecovery = false;
							SharedPreferences.Editor et = sf.edit();
							et.putBoolean("diary_first_in", false);
							et.commit();
							dialog_relogin_unlock.dismiss();
						}
					});
			dialog_relogin_unlock.findViewById(R.id.btn_ok)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog_relogin_unlock.dismiss();
						}
					});
		} else {
			try {
				// Non-VIP users are capped at 10 books: with 10 or more, the limit dialog shows
				// instead. An error here is only printed, and the add dialog still opens.
				if (!MainActivity.isVip && books_list.size() >= 10) {
					showMaxBookNumDialog();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			final Dialog dialog_add_book = new Dialog(mContext,
					R.style.theme_myDialog);
			dialog_add_book.setCanceledOnTouchOutside(true);
			dialog_add_book.setContentView(R.layout.dialog_add_diary_book);
			dialog_add_book.show();
			final EditText et_book_name = (EditText) dialog_add_book
					.findViewById(R.id.et_book_name);
			dialog_add_book.findViewById(R.id.btn_ok).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							String name = et_book_name.getText().toString();
							// Only an exactly empty name is refused; the name is inserted as
							// typed.
							if (name.equals("")) {
								Toast.makeText(mContext, "名称不能为空",
										Toast.LENGTH_LONG).show();
							} else {
								DButil.getInstance(mContext).insertBookByName(
										name);
								dialog_add_book.dismiss();
								// The shelf is rebuilt so the new book and its count appear.
								loadBookCategory();
								handleUpdateCallBack();
							}
						}
					});
		}

	}

	/**
	 * Offers a checkbox that switches the shelf between grid and list, and a button that opens
	 * BooksSortActivity.
	 */
	void showBookSortDialog() {
		final Dialog dialog_books_show_style = new Dialog(mContext,
				R.style.theme_myDialog);
		dialog_books_show_style.setCanceledOnTouchOutside(true);
		dialog_books_show_style.setContentView(R.layout.dialog_books_show_style);
		dialog_books_show_style.show();
		CheckBox cb = (CheckBox) dialog_books_show_style
				.findViewById(R.id.cb_show_as_list);
		// The box is set before its listener is attached, so opening the dialog does not rewrite
		// the preference.
		cb.setChecked(sf.getBoolean("_book_show_list", false));
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean b) {
				SharedPreferences.Editor editor = sf.edit();
				editor.putBoolean("_book_show_list", b);
				editor.commit();
				// Rebuilding the shelf applies the new style at once.
				loadBookCategory();
			}
		});
		dialog_books_show_style.findViewById(R.id.btn_go_soft)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_books_show_style.dismiss();
						Intent intent = new Intent(mContext,
								BooksSortActivity.class);
						// The sort screen gets its own copy of books_list through the static
						// DataManager.sharedBookList. Its request code REQUEST_SORT_BOOK triggers the
						// reload.
						ArrayList<BookInfo> b_list = new ArrayList<BookInfo>();
						for (BookInfo b : books_list) {
							b_list.add(b);
						}
						DataManager.sharedBookList = b_list;
						mContext.startActivityForResult(intent, MainActivity.REQUEST_SORT_BOOK);
					}
				});

	}

	/**
	 * Rewrites the saved shelf order without the deleted id. Nothing is written when no order is
	 * saved, and a parse error leaves the setting unchanged.
	 */
	void handleBooksSortWithDelete(int deleted_book_id) {
		// sort
		try {
			ArrayList<Integer> sortIDs = new ArrayList<Integer>();
			String targetStr = DButil.getInstance(mContext).findSettingValue(
					"_key_books_sort");
			if (targetStr != null) {
				JSONObject jsonObject = new JSONObject(targetStr);
				JSONArray idsArray = jsonObject.getJSONArray("data");
				if (idsArray != null) {
					int length = idsArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject stoneJson = idsArray.getJSONObject(i);
						Integer id = stoneJson.getInt("id");
						if (id != deleted_book_id) {
							sortIDs.add(id);
						}
					}
				}
				// 创建
				JSONObject rootObject = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (Integer id : sortIDs) {
					JSONObject itemObject = new JSONObject();
					itemObject.put("id", id);
					jsonArray.put(itemObject);
				}
				rootObject.put("data", jsonArray);
				DButil.getInstance(mContext).addOrUpdateValue(
						"_key_books_sort", rootObject.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens temp_book_info when the input matches the book's password exactly, or, after trimming,
	 * the account password whose hash (EnUtils.hashPwd) is stored under "_pwd" (the plain value an
	 * earlier version stored there also still matches, when one is stored).
	 */
	void showUnlockBookDialog() {
		final Dialog dialog_book_unlock = new Dialog(mContext,
				R.style.theme_myDialog);
		dialog_book_unlock.setCanceledOnTouchOutside(true);
		dialog_book_unlock.setContentView(R.layout.dialog_book_unlock);
		dialog_book_unlock.show();
		final EditText et = (EditText) dialog_book_unlock.findViewById(R.id.et);
		dialog_book_unlock.findViewById(R.id.tv_forget).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Toast.makeText(mContext, "输入你的帐号密码 也可解锁",
								Toast.LENGTH_LONG).show();
					}
				});
		dialog_book_unlock.findViewById(R.id.btn_ok).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The account password and user name are read at the moment of the tap,
						// not when the dialog opens.
						String p = et.getText().toString();
						String pwd = sf.getString("_pwd", "");
						if (p.equals(temp_book_info.getPwd())
								|| (TextUnit.checkStringGood(pwd) && p.trim().equals(pwd))
								|| pwd.equals(EnUtils.hashPwd(p.trim(), sf.getString("_user_name", "")))) {
							dialog_book_unlock.dismiss();
							showBookDetail();
						} else {
							Toast.makeText(mContext, "密码错误 请重试",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	void showModifyBookNameDialog() {
		final Dialog dialog_modify_book_name = new Dialog(mContext,
				R.style.theme_myDialog);
		dialog_modify_book_name.setCanceledOnTouchOutside(true);
		dialog_modify_book_name.setContentView(R.layout.dialog_modify_book_name);
		dialog_modify_book_name.show();
		final EditText et_book_name = (EditText) dialog_modify_book_name
				.findViewById(R.id.et_book_name);
		dialog_modify_book_name.findViewById(R.id.btn_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String name = et_book_name.getText().toString();
						if (name.equals("")) {
							Toast.makeText(mContext, "名称不能为空",
									Toast.LENGTH_LONG).show();
						} else {
							// DButil is written first, then cur_book_info, which after
							// loadBookCategory is the same object as on the shelf, so
							// updateBooksShowing shows the new name without a reload.
							DButil.getInstance(mContext).updateBookByName(
									cur_book_id, name);
							handleUpdateCallBack();
							cur_book_info.setName(name);
							tv_title.setText(name);
							updateBooksShowing();
							dialog_modify_book_name.dismiss();
						}
					}
				});
	}

	/**
	 * Menu for the open book. Each checkbox is set to its stored value before its listener is
	 * attached, so showing the menu writes nothing.
	 */
	void showOperationDialg() {
		final Dialog dialog_book_operation = new Dialog(mContext,
				R.style.theme_myDialog);
		dialog_book_operation.setCanceledOnTouchOutside(true);
		dialog_book_operation.setContentView(R.layout.dialog_book_operation);
		dialog_book_operation.show();
		CheckBox cb = (CheckBox) dialog_book_operation
				.findViewById(R.id.cb_time_index);
		cb.setChecked(checkExpandMode(cur_book_id));
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean b) {
				if (b) {
					addExpandID(cur_book_id);
				} else {
					removeExpandID(cur_book_id);
				}
				// The reload switches between the flat and grouped views, and the flag keeps it
				// from jumping to a child chosen before.
				isNoAutoExpand = true;
				loadBookDetailById();
			}
		});
		CheckBox cb_default = (CheckBox) dialog_book_operation
				.findViewById(R.id.cb_default);
		// Checked only when this book is the one remembered as the default.
		if (cur_book_id == cur_default_id) {
			cb_default.setChecked(true);
		}
		cb_default.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean b) {
				// A locked book cannot become the default: only the toast shows and nothing is
				// saved.
				if (b && TextUnit.checkStringGood(cur_book_info.getPwd())) {
					Toast.makeText(mContext, "加密锁的本本无法自动打开",
							Toast.LENGTH_LONG).show();
				} else {
					// Unchecking saves "-1", which checkAutoOpen treats as none; cur_default_id
					// follows, so reopening this menu shows the new state.
					int target_id = -1;
					if (b) {
						target_id = cur_book_id;
					}
					DButil.getInstance(mContext).addOrUpdateValue(
							"_key_book_default_open",
							String.valueOf(target_id));
					cur_default_id = target_id;
				}

			}
		});
		CheckBox cb_top = (CheckBox) dialog_book_operation
				.findViewById(R.id.cb_top);
		cb_top.setChecked(checkIsTop(cur_book_id));
		cb_top.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean b) {
				if (b) {
					addTopId(cur_book_id);
				} else {
					removeTopId(cur_book_id);
				}
				// The shelf is rebuilt so the pinned order takes effect.
				handleUpdateCallBack();
				loadBookCategory();
			}
		});
		dialog_book_operation.findViewById(R.id.btn_modify).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_book_operation.dismiss();
						showModifyBookNameDialog();
					}
				});
		dialog_book_operation.findViewById(R.id.btn_private).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Book 1 can be neither locked nor deleted.
						if (cur_book_id == 1) {
							Toast.makeText(mContext, "此为默认本本，不能进行加密设置 :)",
									Toast.LENGTH_LONG).show();
						} else {
							dialog_book_operation.dismiss();
							showPrivateDialog();
						}
					}
				});
		dialog_book_operation.findViewById(R.id.btn_batch).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_book_operation.dismiss();
						showBatchOperationDialog();
					}
				});
		dialog_book_operation.findViewById(R.id.btn_delete).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (cur_book_id == 1) {
							Toast.makeText(mContext, "此为默认本本 不可删除 :)",
									Toast.LENGTH_LONG).show();
						} else {
							dialog_book_operation.dismiss();
							Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("提示");
							builder.setIcon(android.R.drawable.ic_dialog_info);
							builder.setMessage("确定删除此本本以及所包含的所有内容?(此操作无法撤销)");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											// Photos are gathered before the diaries are deleted,
											// since deleteBookPhotos reads the book's diaries to
											// find them; the order is then cleaned and the shelf
											// reloaded.
											deleteBookPhotos(cur_book_id);
											DButil.getInstance(mContext)
													.deleteBookById(
															cur_book_id);
											DButil.getInstance(mContext)
													.deleteDiaryByBookId(
															cur_book_id);
											handleBooksSortWithDelete(cur_book_id);
											backToTop(true);
										}
									});
							builder.setNegativeButton("取消", null);
							builder.create().show();
						}
					}
				});
	}

	/**
	 * Photo names come from each diary's "@#@"-joined list and are collected on the calling thread
	 * before any rows are deleted.
	 */
	void deleteBookPhotos(int book_id) {// 删除本本要把下面的图片删除
		List<DiaryInfo> infos = DButil.getInstance(mContext)
				.fetchDiaryEntiyByBookId(book_id);
		final ArrayList<String> deletePhotos = new ArrayList<String>();
		for (DiaryInfo d : infos) {
			String[] photos = d.getPhotos().split("@#@");
			for (int i = 0; i < photos.length; i++) {
				// Empty pieces between separators are skipped.
				if (photos[i] != null && !photos[i].equals("")) {
					deletePhotos.add(photos[i]);
				}
			}
		}
		// The files are deleted on a separate thread from the list built above; each name is
		// removed from both the photo folder and the in-app temp folder.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (String p : deletePhotos) {
						File file = new File(MainActivity.FOLDER_PHOTO_PATH + "/" + p);
						file.delete();
						File tempFile = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH + "/"
								+ p);
						tempFile.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	void showPrivateDialog() {
		Dialog dialog_private_setting = new Dialog(mContext,
				R.style.theme_myDialog);
		dialog_private_setting.setCanceledOnTouchOutside(true);
		dialog_private_setting.setContentView(R.layout.dialog_book_private_setting);
		dialog_private_setting.show();
		CheckBox cb = (CheckBox) dialog_private_setting
				.findViewById(R.id.cb_hide);
		// Both boxes are set before their listeners are attached, so showing the dialog writes
		// nothing.
		if (cur_book_info.getIsHide() > 0) {
			cb.setChecked(true);
		} else {
			cb.setChecked(false);
		}
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				// Stored as 1 or 0; cur_book_info is updated too, so later reads in this session
				// see it without a reload.
				int hide = 0;
				if (checked) {
					hide = 1;
				}
				DButil.getInstance(mContext).updateBookByHide(cur_book_id, hide);
				handleUpdateCallBack();
				cur_book_info.setIsHide(hide);
			}
		});
		CheckBox cb_no_em = (CheckBox) dialog_private_setting
				.findViewById(R.id.cb_no_em);
		if (cur_book_info.getNo_em() > 0) {
			cb_no_em.setChecked(true);
		} else {
			cb_no_em.setChecked(false);
		}
		cb_no_em.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				int no_show_em = 0;
				if (checked) {
					no_show_em = 1;
				}
				DButil.getInstance(mContext).updateBookByNoEm(cur_book_id,
						no_show_em);
				cur_book_info.setNo_em(no_show_em);
				// Both adapters are told directly, then updateBookDetailShowing repaints.
				if (mBookDetailAdapter != null) {
					mBookDetailAdapter
							.setIsNoShowEmotionAnWeather(no_show_em);
				}
				if (mBookDetailExpandListAdapter != null) {
					mBookDetailExpandListAdapter
							.setIsNoShowEmotionAnWeather(no_show_em);
				}
				 updateBookDetailShowing();
			}
		});
		final Button btn = (Button) dialog_private_setting
				.findViewById(R.id.btn);
		if (TextUnit.checkStringGood(cur_book_info.getPwd())) {
			btn.setText("解除加密锁");
		} else {
			btn.setText("设置加密锁");
		}
		// When a lock is set the button removes it; otherwise it opens the setting dialog, which
		// receives the button so it can relabel it on success.
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (TextUnit.checkStringGood(cur_book_info.getPwd())) {
					DButil.getInstance(mContext).updateBookByPwd(cur_book_id,
							"");
					handleUpdateCallBack();
					cur_book_info.setPwd("");
					updateBooksShowing();
					btn.setText("设置加密锁");
					Toast.makeText(mContext, "加密锁已解除", Toast.LENGTH_LONG)
							.show();
				} else {
					showPrivateSettingDialog(btn);
				}
			}
		});
	}

	void showPrivateSettingDialog(final Button btn) {
		final Dialog dialog_set_lock = new Dialog(mContext,
				R.style.theme_myDialog);
		dialog_set_lock.setCanceledOnTouchOutside(true);
		dialog_set_lock.setContentView(R.layout.dialog_set_book_private_lock);
		dialog_set_lock.show();

		final EditText et_1 = (EditText) dialog_set_lock
				.findViewById(R.id.et_1);
		final EditText et_2 = (EditText) dialog_set_lock
				.findViewById(R.id.et_2);
		dialog_set_lock.findViewById(R.id.btn_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String pwd_1 = et_1.getText().toString();
						String pwd_2 = et_2.getText().toString();
						// Input made only of spaces is refused; otherwise both fields must match
						// exactly, and the password is saved as typed, spaces included. On a
						// mismatch both fields are cleared.
						if (pwd_1.replaceAll(" ", "").length() == 0) {
							Toast.makeText(mContext, "加密锁不能空",
									Toast.LENGTH_LONG).show();
						} else if (!pwd_1.equals(pwd_2)) {
							Toast.makeText(mContext, "两次输入的不同 请重新输入",
									Toast.LENGTH_LONG).show();
							et_1.setText("");
							et_2.setText("");
						} else {
							DButil.getInstance(mContext).updateBookByPwd(
									cur_book_id, pwd_1);
							handleUpdateCallBack();
							cur_book_info.setPwd(pwd_1);
							updateBooksShowing();
							btn.setText("解除加密锁");
							dialog_set_lock.dismiss();
							Toast.makeText(mContext, "加密锁设置成功",
									Toast.LENGTH_LONG).show();
						}

					}
				});

	}

	void showBatchOperationDialog() {
		final Dialog dialog_batch_operation = new Dialog(mContext,
				R.style.theme_myDialog);
		dialog_batch_operation.setCanceledOnTouchOutside(true);
		dialog_batch_operation.setContentView(R.layout.dialog_book_batch_operation);
		dialog_batch_operation.show();
		ListView lv = (ListView) dialog_batch_operation.findViewById(R.id.lv);
		// batchAdapter keys its selections by position in cur_infos, and the move and delete
		// buttons read them back that way.
		batchAdapter = new BookBatchAdapter(mContext, cur_infos);
		lv.setAdapter(batchAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				batchAdapter.select(position);
			}
		});

		final Button btn_selection = (Button) dialog_batch_operation
				.findViewById(R.id.btn_selection);
		dialog_batch_operation.findViewById(R.id.btn_selection)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// toggleAllSelect returns whether everything is now selected, and the
						// label and toast follow that.
						boolean b = batchAdapter.toggleAllSelect();
						if (b) {
							btn_selection.setText("全不选");
							Toast.makeText(
									mContext,
									batchAdapter.getSelectedCount() + "条记录被选中",
									Toast.LENGTH_SHORT).show();
						} else {
							btn_selection.setText("全选");
						}
					}
				});
		dialog_batch_operation.findViewById(R.id.btn_time).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						final Dialog dialog_pick_time = new Dialog(mContext,
								R.style.theme_myDialog);
						dialog_pick_time.setCanceledOnTouchOutside(true);
						dialog_pick_time
								.setContentView(R.layout.dialog_book_batch_pick_time);
						dialog_pick_time.show();

						final TextView tv_start = (TextView) dialog_pick_time
								.findViewById(R.id.tv_start_time);
						// 初始化
						batch_pick_stat_time = System.currentTimeMillis() - 24
								* 60 * 60 * 1000;
						tv_start.setText("从 "
								+ TextUnit
										.getTimeStrYYMMDD(batch_pick_stat_time));
						tv_start.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(batch_pick_stat_time);
								CommonHelper.showDatePicker(mContext, cal,
										new MyCallBackLong() {
											@Override
											public void callBacklong(long time) {
												// The picker gives noon; the range starts at the day's start.
												batch_pick_stat_time = time - 12 * 60 * 60 * 1000;
												tv_start.setText("从 "
														+ TextUnit
																.getTimeStrYYMMDD(batch_pick_stat_time));
											}
										});
							}
						});
						final TextView tv_end = (TextView) dialog_pick_time
								.findViewById(R.id.tv_end_time);
						batch_pick_end_time = System.currentTimeMillis();
						tv_end.setText("到 "
								+ TextUnit
										.getTimeStrYYMMDD(batch_pick_end_time));
						tv_end.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Calendar cal = Calendar.getInstance();
								cal.setTimeInMillis(batch_pick_end_time);
								CommonHelper.showDatePicker(mContext, cal,
										new MyCallBackLong() {
											@Override
											public void callBacklong(long time) {
												// ...and ends at the day's end.
												batch_pick_end_time = time + 12 * 60 * 60 * 1000 - 1;
												tv_end.setText("到 "
														+ TextUnit
																.getTimeStrYYMMDD(batch_pick_end_time));
											}
										});

							}
						});

						dialog_pick_time.findViewById(R.id.btn_ok)
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// The range is checked only on ok; a start after the end
										// keeps the dialog open.
										if (batch_pick_end_time < batch_pick_stat_time) {
											Toast.makeText(mContext,
													"起始时间不能大于结束时间",
													Toast.LENGTH_LONG).show();
										} else {
											dialog_pick_time.dismiss();
											batchAdapter.selectByTime(
													batch_pick_stat_time,
													batch_pick_end_time);
											Toast.makeText(
													mContext,
													batchAdapter
															.getSelectedCount()
															+ "条记录被选中",
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
				});

		dialog_batch_operation.findViewById(R.id.btn_move).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Selected positions are turned back into diaries from cur_infos.
						final ArrayList<DiaryInfo> selectedInfos = new ArrayList<DiaryInfo>();
						HashMap<Integer, Boolean> selected = batchAdapter
								.getIsSelected();
						Iterator<Entry<Integer, Boolean>> iter = selected
								.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<Integer, Boolean> entry = iter
									.next();
							Integer position = entry.getKey();
							Boolean b = entry.getValue();
							if (b) {
								selectedInfos.add(cur_infos.get(position));
							}
						}
						final int count = selectedInfos.size();
						if (count == 0) {
							Toast.makeText(mContext, "请先勾选", Toast.LENGTH_LONG)
									.show();
						} else if (books_list.size() == 1) {
							Toast.makeText(mContext, "当前只有一个本本 无法移动",
									Toast.LENGTH_LONG).show();
						} else {
							final Dialog dialog_book_choose_to_move = new Dialog(
									mContext, R.style.theme_myDialog);
							dialog_book_choose_to_move
									.setCanceledOnTouchOutside(true);
							dialog_book_choose_to_move
									.setContentView(R.layout.dialog_book_choose_to_move);
							dialog_book_choose_to_move.show();

							ListView lv = (ListView) dialog_book_choose_to_move
									.findViewById(R.id.lv);
							// The target list holds every book except the open one.
							List<BookInfo> books = new ArrayList<BookInfo>();
							for (int i = 0; i < books_list.size(); i++) {
								BookInfo book = books_list.get(i);
								if (book.getId() != cur_book_id) {
									books.add(book);
								}
							}
							final ChooseBookToMoveAdapter myBookToMoveAdapter = new ChooseBookToMoveAdapter(
									mContext, books);
							lv.setAdapter(myBookToMoveAdapter);

							Button btn_ok = (Button) dialog_book_choose_to_move
									.findViewById(R.id.btn_ok);
							btn_ok.setText("移动" + count + "条记录");
							btn_ok.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									int selectedPosition = myBookToMoveAdapter.curSelected;
									// curSelected stays -1 until a target is tapped.
									if (myBookToMoveAdapter.curSelected == -1) {
										Toast.makeText(mContext, "请选择目标本本",
												Toast.LENGTH_LONG).show();
									} else {
										int targetBookId = ((BookInfo) myBookToMoveAdapter
												.getItem(selectedPosition))
												.getId();
										// Each diary is moved with its own DButil update.
										for (DiaryInfo d : selectedInfos) {
											DButil.getInstance(mContext)
													.updateDiaryByBookId(
															d.getId(),
															targetBookId);
										}
										dialog_book_choose_to_move.dismiss();
										dialog_batch_operation.dismiss();
										// The shelf reloads for the new counts, then the moved
										// diaries leave cur_infos; grouped mode (lv_detail hidden)
										// rebuilds from DButil, while the flat list only repaints.
										loadBookCategory();
										handleUpdateCallBack();
										cur_infos.removeAll(selectedInfos);
										if (lv_detail.getVisibility() == View.GONE) {// 按月分类模式需重新加载
											loadBookDetailById();
										} else {
											updateBookDetailShowing();
										}

									}

								}
							});
						}
					}
				});

		dialog_batch_operation.findViewById(R.id.btn_delete).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						final List<DiaryInfo> toDeleteInfos = new ArrayList<DiaryInfo>();
						HashMap<Integer, Boolean> selected = batchAdapter
								.getIsSelected();
						Iterator<Entry<Integer, Boolean>> iter = selected
								.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<Integer, Boolean> entry = iter
									.next();
							Integer position = entry.getKey();
							Boolean b = entry.getValue();
							if (b) {
								toDeleteInfos.add(cur_infos.get(position));
							}
						}
						int deleteCount = toDeleteInfos.size();
						if (deleteCount == 0) {
							Toast.makeText(mContext, "请先勾选", Toast.LENGTH_LONG)
									.show();
						} else {
							Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("提示");
							builder.setIcon(android.R.drawable.ic_dialog_info);
							builder.setMessage("确定删除所选的 " + deleteCount
									+ " 条记录?(此操作无法撤销)");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											// Rows and photo files are deleted here on the calling
											// thread, one diary at a time.
											for (DiaryInfo info : toDeleteInfos) {
												DButil.getInstance(mContext)
														.deleteDiaryById(
																info.getId());
												// 删除图片
												String[] photos = info
														.getPhotos()
														.split("@#@");
												for (int i = 0; i < photos.length; i++) {
													if (photos[i] != null
															&& !photos[i]
																	.equals("")) {
														// A failed file delete is ignored, so the remaining
														// photos and diaries still go.
														try {
															File file = new File(
																	MainActivity.FOLDER_PHOTO_PATH
																			+ "/"
																			+ photos[i]);
															file.delete();
															File tempFile = new File(
																	MainActivity.FOLDER_IN_APP_TEMP_PATH
																			+ "/"
																			+ photos[i]);
															tempFile.delete();
														} catch (Exception e) {
														}
													}
												}
											}
											dialog_batch_operation.dismiss();
											loadBookCategory();
											handleUpdateCallBack();
											cur_infos.removeAll(toDeleteInfos);
											if (lv_detail.getVisibility() == View.GONE) {// 按月分类模式需重新加载
												loadBookDetailById();
											} else {
												updateBookDetailShowing();
											}
										}
									});
							builder.setNegativeButton("取消", null);
							builder.create().show();
						}

					}
				});

	}

	/**
	 * Shown when a non-VIP user reaches the book limit; one button shows the version info and the
	 * other opens the payment screen.
	 */
	void showMaxBookNumDialog() {
		final Dialog dialog_book_max = new Dialog(mContext, R.style.theme_myDialog);
		dialog_book_max.setContentView(R.layout.dialog_book_max);
		dialog_book_max.setCanceledOnTouchOutside(true);
		dialog_book_max.show();
		dialog_book_max.findViewById(R.id.btn_one).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog_book_max.dismiss();
						CommonHelper.showOfficalVsercionInfo(mContext);
					}
				});
		dialog_book_max.findViewById(R.id.btn_two).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog_book_max.dismiss();
						mContext.startActivity(new Intent(mContext,
								PayAcvitity.class));
					}
				});
	}

	/**************************** for photo click ********************************/
	class ClickPhotoListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// The view's tag holds the diary's "@#@"-joined photo names.
			String[] photos = ((String) view.getTag()).split("@#@");
			ArrayList<PhotoModel> targetPhotos = new ArrayList<PhotoModel>();
			for (int i = 0; i < photos.length; i++) {
				if (photos[i] != null && !photos[i].equals("")) {
					String pName = photos[i];
					String path = null;
					File f = new File(MainActivity.FOLDER_PHOTO_PATH + "/" + pName);
					File tempFile = new File(MainActivity.FOLDER_IN_APP_TEMP_PATH + "/"
							+ pName);
					// The photo folder is tried first, then the in-app temp folder; a name found
					// in neither is left out of the preview.
					if (f.exists()) {
						path = f.getPath();
					} else if (tempFile.exists()) {
						path = tempFile.getPath();
					}
					if (path != null) {
						PhotoModel pm = new PhotoModel(path);
						targetPhotos.add(pm);
					}
				}
			}

			Bundle bundle = new Bundle();
			bundle.putSerializable("photos", targetPhotos);
			// The preview always opens at the first photo that was found.
			bundle.putInt("position", 0);
			Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);// 不使用跳转动画
			mContext.startActivity(intent);
		}
	}

}
