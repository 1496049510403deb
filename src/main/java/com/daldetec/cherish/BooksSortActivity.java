/*
 * Lets the user reorder the shared book list by dragging titles in a grid, then saves the new
 * order. onCreate takes DataManager.sharedBookList by reference, not as a copy, so every swap
 * callback changes that shared list directly, while the adapter holds its own list of names.
 * Leaving by the back key or the back button runs save, which stores the ids in order and then
 * sets the shared list to null. The shared list must therefore be set again, and be non-null,
 * before this screen opens, since load iterates it at once.
 */
package com.daldetec.cherish;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.lorvivan.BookInfo;
import com.lorvivan.DataManager;
import com.sql.DButil;
import com.ui.DragGridView;
import com.ui.DragGridViewAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BooksSortActivity extends MyParentActivity implements View.OnClickListener {

    DragGridView dragGridView;
    DragGridViewAdapter adapter;

    ArrayList<BookInfo> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeManager.getTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books_sort);
        findViewById(R.id.btn_back).setOnClickListener(this);

        dataList = DataManager.sharedBookList;
        dragGridView = (DragGridView) findViewById(R.id.dragGridView);
        this.load();
    }

    void load() {
        ArrayList<String> strList = new ArrayList<String>();
        for (BookInfo b : dataList) {
            strList.add(b.getName());
        }
        // The adapter only sees names; these callbacks repeat each move on dataList so the book
        // objects follow the grid's order.
        adapter = new DragGridViewAdapter(this, strList, new DragGridViewAdapter.SwapListener() {
            @Override
            public void onSwap(boolean dir, int draggedPos, int destPos) {
                // This branch works out when the destination lies after the dragged index, because
                // inserting after dest leaves draggedPos unchanged for the removal. Example:
                // [A,B,C,D], drag 0 to 2, add A at 3 gives [A,B,C,A,D], removing 0 gives
                // [B,C,A,D].
                if (dir) {
                    dataList.add(destPos + 1, dataList.get(draggedPos));
                    dataList.remove(draggedPos);
                } else {
                    dataList.add(destPos, dataList.get(draggedPos));
                    dataList.remove(draggedPos + 1);
                }
            }

            @Override
            public void onTopSwap(int index) {
                // Moves the book at index to the front and keeps the others in their relative
                // order.
                BookInfo b = dataList.get(index);
                dataList.remove(index);
                dataList.add(0, b);
            }
        });
        dragGridView.setAdapter(adapter);

        dragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                adapter.setTop(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    void save() {
        // With zero or one book there is no order to store, so nothing is written, but the shared
        // list is cleared in every case.
        if (dataList.size() > 1) {
            try {
                JSONObject rootObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (BookInfo b : dataList) {
                    JSONObject itemObject = new JSONObject();
                    itemObject.put("id", b.getId());
                    jsonArray.put(itemObject);
                }
                rootObject.put("data", jsonArray);
                DButil.getInstance(this).addOrUpdateValue("_key_books_sort", rootObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DataManager.sharedBookList = null;
    }

    void handleBack() {
        this.save();
        this.setResult(RESULT_OK);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Returning true consumes back, so the default finish is replaced by handleBack, which
        // saves before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.handleBack();
                break;

            default:
                break;
        }
    }
}
