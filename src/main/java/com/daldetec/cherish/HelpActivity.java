/*
 * Shows a fixed list of help questions, and tapping a row opens a message dialog with that entry's
 * answer. One onClick handles three buttons: back closes the screen, one opens a contact dialog,
 * and one opens the feedback screen after attaching locally stored account details as remarks. The
 * list is filled once in onCreate before the adapter is built, and the row click listener reads
 * the same dataList by position.
 */
package com.daldetec.cherish;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.HelpListAdapter;
import com.lorvivan.HelpInfo;
import com.tool.TextUnit;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HelpActivity extends MyParentActivity implements OnClickListener{
	
	/**
	 * Filled only by setData and shared by the adapter and the row click listener, which indexes
	 * it directly with the clicked position.
	 */
	ArrayList<HelpInfo> dataList;
	ListView ls;
	HelpListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be applied before super.onCreate and setContentView so the inflated views
		// use it.
		setTheme(ThemeManager.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		// Registers this screen with the shared activity manager, whose finishAllActivity is
		// called when the lock is reset.
		MyActivityManager.getInstance().pushOneActivity(this);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_qq).setOnClickListener(this);
		findViewById(R.id.btn_feedback).setOnClickListener(this);
		ls = (ListView)findViewById(R.id.ls);
		
		dataList = new ArrayList<HelpInfo>();
		// Must run before the adapter is created so the adapter receives the populated list.
		setData();
		adapter = new HelpListAdapter(this, dataList);
		ls.setAdapter(adapter);
		ls.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Assumes the list position equals the index in dataList, so rows must stay in the
				// order setData adds them.
				String msg = dataList.get(position).answer;
				CommonHelper.showMsgDialog(HelpActivity.this, msg);
			}
		});
	}
	
	/**
	 * Appends nine question and answer pairs, each answer joined from string pieces; calling it
	 * again would add duplicate entries.
	 */
	void setData(){
		dataList.add(new HelpInfo("我换了手机数据还在吗",
				"亲，手机好比u盘，换手机了应用数据是不跟随的。"
				+ "同理卸载应用相当于格式化u盘。"
				+ "而通过云空间备份相当于存在了网盘，你可以在任何设备上恢复哦，所以建议您开通云空间哦。"
				+ " 如果你更换了设备，请第一时间在新设备上恢复数据。"
				+ "并且在成功恢复前【不要进行其他操作】，"
				+ "否则你的云端数据可能因误操作，而导致丢失无法挽回。"
				+ " 如果您在恢复时多次遇到异常，请更新一下最新版本,并连接WIFI再恢复。"));
	
	dataList.add(new HelpInfo("如何恢复数据",
			"亲，你可在侧栏的云空间，查看并手动恢复数据哦（恢复数据不是自动的）。"
			+ "云空间如果提示没有可用数据，则表示你的帐号没有成功备份过的，此种情况数据将无法恢复。"
			+"如果你更换了设备，请第一时间在新设备上恢复数据，"
			+"并且在成功恢复前【不要进行其他操作】，"
			+ "否则你的云端数据可能因误操作，而导致丢失无法挽回。"
			+"如果您在恢复时多次遇到异常，请更新一下最新版本,"
			+"并连接WIFI再恢复。"));
	
	dataList.add(new HelpInfo("我能用多台设备同时操作吗",
			"亲，爱日记作为一款高私密的应用。出于安全考虑，"
			+ "是不支持同帐号多设备操作,"
			+ "请不要同时多设备操作，"
			+ "否则你的数据会互相错乱导致丢失。"
			+ "如果你更换了设备，请第一时间在新设备上恢复数据，"
			+ "并且在成功恢复前【不要进行其他操作】，"
			+ "否则你的云端数据可能因误操作，而导致丢失无法挽回:)" ));
	
	dataList.add(new HelpInfo("云备份功能要设置吗",
			"亲，在WIFI环境下app会自动备份，不需要做其他设置。"
			+"如果是移动网络下，考虑到流量是不会自动备份的，"+
			"需要在云空间手动备份的哦。另外，如果超过七天没有备份app会提醒，亲可以留意通知栏或应用内的提示哈。"));
	
	dataList.add(new HelpInfo("云空间能存多少记录",
			"亲，目前云空间大小为1G，可存储数亿文字和一万多张图片(图片处理后在100KB左右)。"+
					"未来，小爱将根据实际使用情况，对云空间进行合理的扩容，请放心使用 :)"));
	
	dataList.add(new HelpInfo("为什么一直显示网络异常",
			"亲，偶尔服务器会在一定的时间地点段出现网络波动是正常的哈，一般过一段时间就好了"
			+"，如果一直连不上请确认你的网络状态，尽量在WIFI下尝试，"
			+"如果是移动网络请确认是否还有可用流量  :)"));

	dataList.add(new HelpInfo("小爱支持苹果手机吗",
			"亲，支持的哦。在苹果app store 搜索【爱日记"
			+" 】即可哦~"
			+ " 并且小爱提醒：换手机请"
			+"第一时间恢复数据哦 :)" ));
	
	dataList.add(new HelpInfo("写日记时输入法挡住了",
			"亲，在写日记界面的顶部中有一个【更多】，你可以在里面通过修改输入模式解决哦 :)" ));
	
	dataList.add(new HelpInfo("怎么给日记添加图片呢",
			"亲，在写日记界面里的右下角，有一个半透明的黑色图片按钮，"
			+ "点一下就可以添加图片了哦 :)" ));
	
	dataList.add(new HelpInfo("编辑日记时不方便能改善吗",
			"亲， 点击编辑界面顶部的【更多】，里面有许多小功能，"
			+ "比如显示字数，撤销重做功能，光标自动跳转到末尾等，希望能帮到你哈 :)" ));
	
	}
	

	/**
	 * 跳到fd反馈界面
	 */
	void goFeedBack(){
		// Syncs with the feedback service before reading the user info so any stored remarks and
		// contacts can be reused.
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();
		
		UserInfo info = agent.getUserInfo();
		// When no user info, contacts or remarks exist yet, empty ones are created so the puts
		// below never hit null.
		if(info == null)
			info = new UserInfo();
		Map<String, String> contact = info.getContact();
	    if(contact == null)
	    	contact = new HashMap<String, String>();
		
	    Map<String, String> remark = info.getRemark();
	    if(remark == null)
	    	remark = new HashMap<String, String>();
	    
	    SharedPreferences sf = this.getSharedPreferences("sf_diary", Context.MODE_PRIVATE);
	    // The stored backup time is formatted for the remark; if none was saved, the formatter
	    // receives -1.
	    remark.put("data", TextUnit.getTimeStrYYMMDDhhmm(sf.getLong("backup_data", -1)));
	    remark.put("name", sf.getString("_user_name", ""));
	    // A missing user id is sent as the string "-1".
	    remark.put("id", ""+sf.getInt("_uid", -1));
	
		// The maps are set back on the info because they may be newly created rather than the
		// agent's own.
		info.setRemark(remark);
		info.setContact(contact);
		agent.setUserInfo(info);
	    
		// The remarks are attached before the feedback screen opens, so they go with the user's
		// message.
		agent.startFeedbackActivity();
	}
	
	/**
	 * 弹出qq联系我们界面并拷贝qq号
	 */
	void goQQ(){
		// Tapping outside the dialog closes it without copying anything.
		final Dialog my_dialog = new Dialog(this,R.style.theme_myDialog);
		my_dialog.setCanceledOnTouchOutside(true);
		my_dialog.setContentView(R.layout.dialog_needhelp);
		my_dialog.show();
		
		Button btn_click = (Button)my_dialog.findViewById(R.id.btn_click);
		btn_click.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//拷贝qq号
				CommonHelper.ClipQQ(HelpActivity.this);
				
				// After the ClipQQ helper runs, a toast confirms the copy and the dialog closes.
				Toast.makeText(HelpActivity.this, "已复制，打开QQ联系小爱吧", Toast.LENGTH_SHORT).show();
				my_dialog.dismiss();
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		// Each case matches a button registered in onCreate; other ids are ignored.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_qq:
			goQQ();
			break;
		case R.id.btn_feedback:
			goFeedBack();
			break;

		default:
			break;
		}
	}

}
