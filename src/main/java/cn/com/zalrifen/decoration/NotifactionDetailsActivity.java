/*
 * Shows one notice and its replies in a pull-to-refresh list. setOnclick builds the adapter and
 * fetches the notice details on a pool thread. On success it fills notices with a heading row
 * (title, passed-in name, review count) at index 0 and the notice itself at index 1, and getReplay
 * then adds replies from index 2. Each load ends with setData redrawing the adapter on the UI
 * thread and getHeadPic queuing avatar and thumbnail downloads, whose callbacks post SET_DATA.
 * Reply and edit screens are started for a result, and onActivityResult patches the list in place.
 */
package cn.com.zalrifen.decoration;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.AbsListView;

import cn.com.zalrifen.decoration.adapter.NoticeDetailsAdapter;
import cn.com.zalrifen.decoration.domain.AllNotices;
import cn.com.zalrifen.decoration.domain.Notice;
import cn.com.zalrifen.decoration.domain.NoticeImages;
import cn.com.zalrifen.decoration.domain.NotifactionDetails;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.view.XListView;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.GetImageCompleteListener;
import cn.com.zalrifen.utils.Utils;
import cn.com.zalrifen.utils.Utils.TYPE_PIC;
import cn.com.zalrifen.utils.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.UtilsTheadPool;

import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Vector;

public class NotifactionDetailsActivity extends BaseActivity implements
		GetImageCompleteListener, XListView.IXListViewListener,
		AbsListView.OnScrollListener,
		NoticeDetailsAdapter.OnNoticeDetailsAdapterClickListener {

	/**
	 * NoticeID keys the details request, MemberGroupID is passed on to the reply screen, and name
	 * fills the heading row.
	 */
	String NoticeID;
	String MemberGroupID;
	String name;
	/**
	 * Set on a worker thread in setOnclick. getReplay and OnClickReplay read its notice ID, so
	 * they must run only after that load succeeds.
	 */
	NotifactionDetails notifactionDetails;
	private NoticeDetailsAdapter adapter;
	AllNotices allNotices;
	ArrayList<Notice> notices;
	/**
	 * Bitmaps keyed by list position and shared with the adapter; onScroll recycles the entries
	 * for rows far off screen.
	 */
	SparseArray<ArrayList<Bitmap>> bitmapsMap;

	private XListView listView;
	/**
	 * Each value is used both as the request code when starting AddNewNotifaction and as the
	 * result code read back in onActivityResult; NOTICE_DEL is only ever a result code.
	 */
	public static final int NOTICE_REPLAY = 1;
	public static final int NOTICE_EDIT = 2;
	public static final int REPLAY_EDIT = 3;
	public static final int REPLAY_REPLAY = 4;
	public static final int NOTICE_DEL = 5;

	@Override
	public void childResume() {
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_notifactiondetails);
		NoticeID = getIntent().getStringExtra("NoticeID");
		MemberGroupID = getIntent().getStringExtra("MemberGroupID");
		name = getIntent().getStringExtra("title");
	}

	@Override
	protected void setData() {
		super.setData();
		// setData is reached from worker threads and image callbacks, so the adapter update is
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				adapter.setNotices(notices);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Both ids null means the first page. MaxID asks for replies newer than that id and MinID for
	 * older ones, 20 at a time, under the main notice's ID.
	 */
	private void getReplay(final String MaxID, final String MinID) {
		UtilsTheadPool.runThead(new Runnable() {
			public void run() {
				StringBuffer url = new StringBuffer(
						UtilsCompleteNetUrl
								.completeUrl(
										cn.com.zalrifen.decoration.server.Const.HOSTIP_WS,
										new String[] { "NoticeApi",
												"NoticeReviewList" },
										new String[] { "VerifyUsername",
												"VerifyPassword", "ParentID",
												"PullCount" },
										new String[] {
												MyApplication.user
														.getVerifyUsername(),
												MyApplication.user
														.getVerifyPassword(),
												notifactionDetails.getNotice()
														.getNoticeID() + "",
												"20" }));
				if (MaxID != null)
					url.append("&MaxID=").append(MaxID);
				if (MinID != null)
					url.append("&MinID=").append(MinID);
				// Only the first load shows the progress bar; refresh and load-more calls skip it.
				if (MaxID == null && MinID == null)
					EMessage.obtain(parentHandler, SHOW_PROGRESSBAR);
				GetNetHttpByGet getNet = new GetNetHttpByGet();
				String result = getNet.getNet(url.toString());
				EMessage.obtain(parentHandler, HIDE_PROGRESS);
				Gson gson = new Gson();
				AllNotices allNotices = gson.fromJson(result, AllNotices.class);
				// SET_IMAGE is posted before any result check, so it goes out on failure as well
				// as on success.
				EMessage.obtain(parentHandler, SET_IMAGE);
				if (allNotices == null) {
					EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,
							"获取回复失败,稍后再试");
					return;
				}
				if (allNotices.getResultCode() != 200) {
					EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,
							allNotices.getMessage());
					return;
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
					// Older replies, including the first page, are appended at the end. Newer ones
					// are inserted at index 2, just after the notice, so rows 0 and 1 stay the
					// heading and the notice.
					if (MaxID == null) {
						NotifactionDetailsActivity.this.allNotices.getNotices()
								.addAll(allNotices.getNotices());
					} else {
						NotifactionDetailsActivity.this.allNotices.getNotices()
								.addAll(2, allNotices.getNotices());
					}
					setData();
					getHeadPic();
						}
					});
				}
			}
		});
	}

	/**
	 * Rebuilds the avatar URL list in notices order, so the position passed to getImgaeComplete is
	 * an index into notices. It then queues the thumbnails of every row and re-queues all rows on
	 * each call.
	 */
	private void getHeadPic() {
		Vector<String> images = new Vector<String>();
		for (int i = 0; i < notices.size(); i++)
			images.add(notices.get(i).getUser().getHead());
		Utils utils = new Utils();
		utils.setGetImageComplete(this);
		try {
			utils.getPicFromNet2Location(instance, images, TYPE_PIC.IMAGE_HEAD);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		for (int j = 0; j < notices.size(); j++)
			getReplayPic(notices.get(j));
	}

	@Override
	public void findID() {
		listView = (XListView) this.findViewById(R.id.lv_notifactiondetails);
	}

	@Override
	public void setOnclick() {
		// The containers are created here, before the background fetch below fills them.
		bitmapsMap = new SparseArray<ArrayList<Bitmap>>();
		allNotices = new AllNotices();
		notices = new ArrayList<Notice>();
		adapter = new NoticeDetailsAdapter(instance, bitmapsMap, notices);
		adapter.setOnNoticeDetailsAdapterClickListener(this);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setOnScrollListener(this);

		UtilsTheadPool.runThead(new Runnable() {
			public void run() {
				String url = UtilsCompleteNetUrl
						.completeUrl(cn.com.zalrifen.decoration.server.Const.HOSTIP_WS,
								new String[] { "NoticeApi", "NoticeDetails" },
								new String[] { "VerifyUsername",
										"VerifyPassword", "NoticeID", },
								new String[] {
										MyApplication.user.getVerifyUsername(),
										MyApplication.user.getVerifyPassword(),
										NoticeID });
				EMessage.obtain(parentHandler, SHOW_PROGRESSBAR);
				GetNetHttpByGet getNet = new GetNetHttpByGet();
				String result = getNet.getNet(url);
				EMessage.obtain(parentHandler, HIDE_PROGRESS);

				Gson gson = new Gson();
				notifactionDetails = gson.fromJson(result,
						NotifactionDetails.class);
				// Null when the response is empty or fails to parse as NotifactionDetails.
				if (notifactionDetails == null)
					EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE);
				else {
					if (notifactionDetails.getResultCode() != 200) {
						EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,
								notifactionDetails.getMessage());
						// On a non-200 code, returns THIS_POST_NON with the NoticeID to the caller
						// and closes.
						Intent data = new Intent();
						data.putExtra("NoticeID", NoticeID);
						setResult(THIS_POST_NON, data);
						finish();
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
						notices.add(new Notice(notifactionDetails.getNotice()
								.getTitle(), name, notifactionDetails
								.getNotice().getReviewCount()));
						notices.add(notifactionDetails.getNotice());
						allNotices.setNotices(notices);
						setData();
						getHeadPic();
						// Replies are fetched only now, because getReplay needs the loaded
						// notice's ID.
						getReplay(null, null);
							}
						});
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without a Notice extra, such as a cancelled screen, leave the list untouched.
		if (data == null || !data.hasExtra(Notice.class.getSimpleName()))
			return;
		Notice notice = (Notice) data.getSerializableExtra(Notice.class
				.getSimpleName());
		switch (resultCode) {
		case NOTICE_REPLAY:
		case REPLAY_REPLAY:
			addNoticeReplay(notice);
			break;
		case NOTICE_EDIT:
			editNotice(notice);
			// The edited notice is also handed back to whoever opened this screen.
			setResult(NOTICE_EDIT, data);
			break;
		case REPLAY_EDIT:
			editReplay(notice);
			break;
		default:
			break;
		}
		setData();
	}

	private void editReplay(Notice notice) {
		// Scans only the replies from index 2 on and updates every row whose ID matches.
		for (int i = 2; i < allNotices.getNotices().size(); i++) {
			Notice n = notices.get(i);
			if (n.getNoticeID() == notice.getNoticeID()) {
				n.setContent(notice.getContent());
				n.setImageCount(notice.getImageCount());
				n.setImages(notice.getImages());
			}
		}
	}

	private void addNoticeReplay(Notice n) {
		// Bumps the heading row's count and puts the new reply at the top of the replies.
		notices.get(0).setReviewCount(notices.get(0).getReviewCount() + 1);
		notices.add(2, n);
		getHeadPic();
	}

	/**
	 * The title and count live on the heading row at index 0; the content and images live on the
	 * notice row at index 1.
	 */
	private void editNotice(Notice notice) {
		notices.get(0).setTitle(notice.getTitle());
		notices.get(0).setReviewCount(notice.getReviewCount());
		notices.get(1).setContent(notice.getContent());
		notices.get(1).setImages(notice.getImages());
	}

	@Override
	public void getImgaeComplete(TYPE_PIC type, final String location,
			final int position) {
		// position matches the notices index, because getHeadPic queued the URLs in notices order.
		notices.get(position).getUser().setHeadLocation(location);
		EMessage.obtain(parentHandler, SET_DATA);
	}

	@Override
	protected void setImage() {
		super.setImage();
		listView.onLoad();
	}

	@Override
	public void onRefresh() {
		// 刷新
		Notice notice = (Notice) listView.getAdapter().getItem(3);
		if (notice != null)
			getReplay(notice.getNoticeID() + "", null);
		else
			listView.onLoad();
	}

	@Override
	public void onLoadMore() {
		// The second-to-last adapter item's ID is sent as MinID to fetch older replies.
		Notice notice = (Notice) listView.getAdapter().getItem(
				listView.getAdapter().getCount() - 2);
		if (notice != null)
			getReplay(null, notice.getNoticeID() + "");
		else
			listView.onLoad();
	}

	private void getReplayPic(Notice notice) {
		// Notices without images are skipped. Each notice gets its own downloader, whose callback
		// positions index that notice's images.
		if (notice.getImageCount() > 0) {
			final ArrayList<NoticeImages> images = notice.getImages();
			Vector<String> urls = new Vector<String>();
			for (int i = 0; i < images.size(); i++) {
				ELog.i("getReplayPic",
						"images.get(" + i + ")="
								+ images.get(i).getThumbUrl());
				urls.add(images.get(i).getThumbUrl());
			}
			Utils utils = new Utils();
			utils.setGetImageComplete(new GetImageCompleteListener() {
				public void getImgaeComplete(TYPE_PIC type, String location,
						int position) {
					images.get(position).setThumbUrlLocation(location);
					ELog.i(
							"getReplayPix",
							"L....images.get(" + position + ")="
									+ images.get(position)
											.getThumbUrlLocation());

					EMessage.obtain(parentHandler, SET_DATA);
				}
			});
			try {
				String location = utils.getPicFromNet2Location(instance, urls,
						TYPE_PIC.IMAGE_SMALL);
				ELog.i("getPicFromNet2Location", "location=" + location);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Keeps a one-row margin on each side. For firstVisibleItem 5, visibleItemCount 4 and
		// totalItemCount 20, keys 0 to 3 and 10 to 19 are recycled, and 4 to 9 are kept.
		for (int i = 0; i < firstVisibleItem - 1; i++)
			if (bitmapsMap.get(i) != null)
				for (int j = 0; j < bitmapsMap.get(i).size(); j++) {
					if (bitmapsMap.get(i).get(j) != null)
						if (!bitmapsMap.get(i).get(j).isRecycled())
							bitmapsMap.get(i).get(j).recycle();
				}
		for (int i = firstVisibleItem + visibleItemCount + 1; i < totalItemCount; i++)
			if (bitmapsMap.get(i) != null) {
				for (int j = 0; j < bitmapsMap.get(i).size(); j++) {
					if (bitmapsMap.get(i).get(j) != null)
						if (!bitmapsMap.get(i).get(j).isRecycled())
							bitmapsMap.get(i).get(j).recycle();
				}
			}
	}

	/**
	 * Result code for a notice whose details could not be loaded; the caller gets the NoticeID
	 * with it.
	 */
	public static final int THIS_POST_NON = 1021;

	@Override
	public void OnClickReplay(Notice notice, boolean isNotice) {
		Intent replay = new Intent(NotifactionDetailsActivity.this,
				AddNewNotifaction.class);
		replay.putExtra(Notice.class.getSimpleName(), notice);
		replay.putExtra("MemberGroupID", MemberGroupID);
		// ParentID is always the main notice's ID, even when replying to a reply.
		replay.putExtra("ParentID", notifactionDetails.getNotice()
				.getNoticeID() + "");
		replay.putExtra(
				"title",
				isNotice ? "回复主贴"
						: "回复评论");
		replay.putExtra(
				"requestCode",
				isNotice ? NOTICE_REPLAY
						: REPLAY_REPLAY);
		startActivityForResult(replay, isNotice ? NOTICE_REPLAY
				: REPLAY_REPLAY);
	}

	@Override
	public void OnClickEdit(Notice notice, boolean isNotice) {
		Intent edit = new Intent(NotifactionDetailsActivity.this,
				AddNewNotifaction.class);
		edit.putExtra(Notice.class.getSimpleName(), notice);
		edit.putExtra("title",
				"编辑帖子");
		edit.putExtra("requestCode",
				isNotice ? NOTICE_EDIT
						: REPLAY_EDIT);
		startActivityForResult(edit, isNotice ? NOTICE_EDIT : REPLAY_EDIT);
	}

	@Override
	public void delNotice(Notice notice) {
		Intent data = new Intent();
		data.putExtra(Notice.class.getSimpleName(), notice);
		// The caller receives NOTICE_DEL with the notice and performs the removal.
		this.setResult(NOTICE_DEL, data);
		finish();
	}

	@Override
	public void initView() {
	}
}
