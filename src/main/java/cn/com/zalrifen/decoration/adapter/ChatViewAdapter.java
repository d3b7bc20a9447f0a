/*
 * Renders chat-room messages as list rows, placing messages the user sent on the right and
 * received ones on the left, with a text, picture, voice or video bubble for each. getView reuses
 * each row's Holder, hides every part through setAllGone, reveals one side and content type
 * through showWhatMsg, then fills in head image, content, time label and delivery state. Head
 * images and pictures go through a shared ImageLoader, and voice clips through a SpeexPlayer whose
 * last played file is kept in MyApplication.mesStr. Taps on heads are passed to an optional
 * listener as user IDs; taps on pictures open a gallery popup, and taps on videos open a player
 * activity.
 */
package cn.com.zalrifen.decoration.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.MyCamarePlayActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.domain.ChatRoomImages;
import cn.com.zalrifen.decoration.domain.Contact;
import cn.com.zalrifen.decoration.domain.MsgOfChatRoom;
import cn.com.zalrifen.decoration.interfaces.OnHeadImageLoadingListener;
import cn.com.zalrifen.decoration.server.SmileyParser;
import cn.com.zalrifen.decoration.tools.ShowBigPicPop;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.MyBaseAdapter;
import cn.com.zalrifen.utils.Utils;

import com.gauss.recorder.SpeexPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("deprecation")
public class ChatViewAdapter extends MyBaseAdapter<MsgOfChatRoom> {

	private Context context;
	/**
	 * Reference time formatted once at construction; every row's time label is derived against
	 * this same value, so it does not advance while the adapter lives.
	 */
	private String totaldateNow;

	/**
	 * Player used by the voice click handlers; each click replaces it with the instance returned
	 * by SpeexPlayer.getInstance().
	 */
	public SpeexPlayer splayer = null;

	/**
	 * Receives the user ID when a head image is tapped; may stay null, in which case head taps do
	 * nothing.
	 */
	private OnMyItemClickToShowDetailsListener onMyItemClickToShowDetailsListener;

	public interface OnMyItemClickToShowDetailsListener {
		public void getClick(int userID);
	}

	/**
	 * Captures the reference time, obtains the voice player and image loader, and builds the
	 * display options used for chat pictures and video thumbnails.
	 */
	@SuppressLint("SimpleDateFormat")
	public ChatViewAdapter(Context context) {
		super(context);
		this.context = context;
		Date dateNow = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		totaldateNow = format.format(dateNow);

		splayer = SpeexPlayer.getInstance();

		// 初始化ImageLoad
		imageLoader = ImageLoader.getInstance();
		// MyApplication has initialised it with the head configuration; a second init is ignored.
		imageLoader.init(MyApplication.createDefault_head);
		// Picture options: a missing URI or failed load shows default_head_big, the view is
		// cleared before loading so a recycled row never shows an old picture, no scaling is
		// applied, bitmaps use RGB_565 and appear with a 300 ms fade.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.default_head_big)
				.showImageOnFail(R.drawable.default_head_big)
				.resetViewBeforeLoading()
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Binds one message row. Order matters: the holder is reset and the right parts made visible
	 * first, then content and listeners are set, and only at the end are the time label's
	 * visibility and delivery state decided.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		View v;

		MsgOfChatRoom chatMsg = list_Data.get(position);
		String dateStr = chatMsg.getDate();

		String dateStrPre = null;
		// The first row has no predecessor, so dateStrPre stays null and isShow is never called
		// for it.
		if (position != 0) {
			@SuppressWarnings("deprecation")
			MsgOfChatRoom prevMsg = list_Data.get(position - 1);
			dateStrPre = prevMsg.getDate();
		}

		// A recycled row already carries its Holder as tag; a new row is inflated and all view
		// references are looked up once and stored.
		if (null != convertView) {
			v = convertView;
			holder = (Holder) v.getTag();
		} else {
			v = View.inflate(context, R.layout.item_adapter_chatview, null);

			holder = new Holder();
			v.setTag(holder);

			// 文本信息
			holder.tv_msg_time = (TextView) v.findViewById(R.id.tv_msg_time);

			// Left

			holder.l_iv_head = (ImageView) v.findViewById(R.id.l_iv_head);
			holder.l_tv_displayname = (TextView) v
					.findViewById(R.id.l_tv_displayname);
			holder.l_iv_voice = (ImageView) v.findViewById(R.id.l_iv_voice);
			holder.l_tv_voice_time = (TextView) v
					.findViewById(R.id.l_tv_voice_time);
			holder.l_iv_pic = (ImageView) v.findViewById(R.id.l_iv_pic);
			holder.l_tv_msg = (TextView) v.findViewById(R.id.l_tv_msg);
			holder.r_rl_chack_right = (RelativeLayout) v
					.findViewById(R.id.r_rl_chack_right);

			// Right
			holder.r_iv_head = (ImageView) v.findViewById(R.id.r_iv_head);
			holder.r_rl_voice = (RelativeLayout) v.findViewById(R.id.r_rl_voice);
			holder.r_tv_voice_time = (TextView) v
					.findViewById(R.id.r_tv_voice_time);
			holder.r_iv_voice = (ImageView) v.findViewById(R.id.r_iv_voice);
			holder.r_iv_pic = (ImageView) v.findViewById(R.id.r_iv_pic);
			holder.r_tv_msg = (TextView) v.findViewById(R.id.r_tv_msg);
			holder.r_pb_chack = (ProgressBar) v.findViewById(R.id.r_pb_chack);
			holder.r_iv_error = (ImageView) v.findViewById(R.id.r_iv_error);
			holder.l_rl_chack_left = (RelativeLayout) v
					.findViewById(R.id.l_rl_chack_left);

			holder.l_rl_voice = (RelativeLayout) v.findViewById(R.id.l_rl_voice);
			holder.r_rl_video = (RelativeLayout) v.findViewById(R.id.r_rl_video);
			holder.r_iv_video = (ImageView) v.findViewById(R.id.r_iv_video);
			holder.r_tv_video_size = (TextView) v
					.findViewById(R.id.r_tv_video_size);
			holder.r_tv_video_time = (TextView) v
					.findViewById(R.id.r_tv_video_time);

			holder.l_rl_video = (RelativeLayout) v.findViewById(R.id.l_rl_video);
			holder.l_iv_video = (ImageView) v.findViewById(R.id.l_iv_video);
			holder.l_tv_video_size = (TextView) v
					.findViewById(R.id.l_tv_video_size);
			holder.l_tv_video_time = (TextView) v
					.findViewById(R.id.l_tv_video_time);
		}
		// Must run before filling content so that views left visible by the row's previous message
		// are hidden again.
		showWhatMsg(holder, chatMsg);

		Contact contact = MyApplication.user.getContactByUserID(chatMsg
				.getUserID());
		// When the sender is not among the user's contacts, a Contact is built with the message's
		// user ID but the current user's name and head paths, so the row still gets a name and
		// head image.
		if (null == contact) {
			contact = new Contact(chatMsg.getUserID(),
					MyApplication.user.getName(), MyApplication.user.getHeadPath(),
					MyApplication.user.getLocationPath());
		}

		// Made visible here after setAllGone hid it; the final visibility is decided after the
		// label text is set below.
		holder.tv_msg_time.setVisibility(View.VISIBLE);

		/** 加载头像 */
		if (chatMsg.isMySend()) {
			imageLoader.loadImage("file://"
					+ MyApplication.user.getLocationPath(),
					MyApplication.options_head,
					new OnHeadImageLoadingListener<Contact>(contact,
							holder.r_iv_head) {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage, Contact t,
								ImageView imageView) {
							imageView.setImageBitmap(loadedImage);
							super.onLoadingComplete(imageUri, view,
									loadedImage, t, imageView);
						}
					});
		} else {
			// A received message uses the contact's saved local head file when one is known,
			// avoiding a network load.
			if (contact.getHeadLocation() != null) {
				imageLoader.loadImage("file://" + contact.getHeadLocation(),
						MyApplication.options_head,
						new OnHeadImageLoadingListener<Contact>(contact,
								holder.l_iv_head) {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage, Contact t,
									ImageView imageView) {
								imageView.setImageBitmap(loadedImage);
								super.onLoadingComplete(imageUri, view,
										loadedImage, t, imageView);
							}
						});
			} else {
				// Otherwise the remote head URL is loaded; on completion the file the loader
				// cached on disc is stored as the contact's head location, so later rows for this
				// contact take the local branch above.
				imageLoader.loadImage(contact.getHead(),
						MyApplication.options_head,
						new OnHeadImageLoadingListener<Contact>(contact,
								holder.l_iv_head) {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage, Contact t,
									ImageView imageView) {
								if (null != imageUri) {
									// 本地化
									t.setHeadLocation(imageLoader
											.getDiscCache().get(imageUri)
											.getPath());
									imageView.setImageBitmap(loadedImage);
								}
								super.onLoadingComplete(imageUri, view,
										loadedImage, t, imageView);
							}
						});
			}
		}
		holder.l_tv_displayname.setText(contact.getName());

		// 分析聊天类型(0.普通文本,1.图片,2.语音,3.视频)
		byte chatType = chatMsg.getChatType();
		ELog.i("chatType", "chatType=" + chatType);
		switch (chatType) {
		case 0:
			// 文本
			CharSequence replace = SmileyParser.getInstance(context)
					.strToSmiley(chatMsg.getMsg());
			if (chatMsg.isMySend()) {
				holder.r_tv_msg.setText(replace);
			} else {
				holder.l_tv_msg.setText(replace);
			}
			break;
		case 1:
			// 图片
			String picPath = chatMsg.getMsg();
			if (!picPath.startsWith("http")) {
				picPath = "file://" + picPath;
			}
			if (chatMsg.isMySend()) {
				imageLoader.displayImage(picPath, holder.r_iv_pic, options);
				// The click opens the gallery at this message; the listener keeps the message, and
				// the String overload it also calls stays empty.
				holder.r_iv_pic.setOnClickListener(new MyClickListener(
						chatMsg) {

					@Override
					public void onMyClick(View v, MsgOfChatRoom msgOfChatRoom) {
						getBigPic(msgOfChatRoom, (Activity) context,
								v.findViewById(R.id.r_iv_pic));
					}
				});
			} else {
				imageLoader.displayImage(picPath, holder.l_iv_pic, options);
				holder.l_iv_pic.setOnClickListener(new MyClickListener(
						chatMsg) {

					@Override
					public void onMyClick(View v, MsgOfChatRoom msgOfChatRoom) {
						getBigPic(msgOfChatRoom, (Activity) context,
								v.findViewById(R.id.l_iv_pic));
					}

				});
			}
			break;
		case 2:
			// 语音
			String voiceMsg = chatMsg.getMsg();
			// Voice message text is split at "?": part 0 is the audio file name, part 1 the
			// duration in milliseconds; without a "?" the duration label stays empty.
			final String[] split = voiceMsg.split("\\?");

			if (chatMsg.isMySend()) {
				holder.r_tv_voice_time.setText(split.length > 1 ? getVoiceTime(split[1]) : "");

				holder.r_rl_voice.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						((ImageView) view.findViewById(R.id.r_iv_voice))
								.setImageResource(R.anim.animation_voiceplay_right);
						splayer = SpeexPlayer.getInstance();
						splayer.setOnTouchView(view.findViewById(R.id.r_iv_voice),false);
						splayer.setFileName(split[0]);
						// A different clip from the last one played: the player is paused, the
						// loop waits while it still reports playing with MyApplication.isCanpre
						// false, then the new file is set, unpaused and started.
						if (!isOneVoice(split[0], MyApplication.mesStr)) {
							splayer.setPaused(true);
							while (splayer.isPlayingVoice()) {
								MyApplication.isCanpre = false;
							}
							MyApplication.isCanpre = true;
							splayer = null;
							splayer = SpeexPlayer.getInstance();
							splayer.setFileName(split[0]);
							while (splayer.isPaused()) {
								splayer.setPaused(false);
							}
							splayer.startPlay();

						} else {
							// Tapping the same clip again toggles it: start when idle, pause when
							// playing.
							if (!splayer.isPlayingVoice()) {
								splayer.setPaused(false);
								splayer.startPlay();
							} else {
								splayer.setPaused(true);
							}
						}
						// Remembered so the next tap can tell whether the same clip was tapped
						// again.
						MyApplication.mesStr = split[0];
					}
				});
			} else {
				holder.l_tv_voice_time.setText(split.length > 1 ? getVoiceTime(split[1]) : "");

				// Same playback logic as the sent-side handler, but with the left play icon and
				// animation and true as the second setOnTouchView argument.
				holder.l_rl_voice.setOnClickListener((new OnClickListener() {

					@Override
					public void onClick(View v) {
						((ImageView) v.findViewById(R.id.l_iv_voice))
								.setImageResource(R.anim.animation_voiceplay_left);
						splayer = SpeexPlayer.getInstance();

						splayer.setOnTouchView(v.findViewById(R.id.l_iv_voice),true);

						splayer.setFileName(split[0]);
						if (!isOneVoice(split[0], MyApplication.mesStr)) {
							splayer.setPaused(true);
							while (splayer.isPlayingVoice()) {
								MyApplication.isCanpre = false;
							}
							MyApplication.isCanpre = true;
							splayer = null;
							splayer = SpeexPlayer.getInstance();
							splayer.setFileName(split[0]);
							while (splayer.isPaused()) {
								splayer.setPaused(false);
							}
							splayer.startPlay();

						} else {
							if (!splayer.isPlayingVoice()) {
								splayer.setPaused(false);
								splayer.startPlay();
							} else {
								splayer.setPaused(true);
							}
						}
						MyApplication.mesStr = split[0];
					}
				}));

			}
			break;
		case 3:
			// 视频
			String msg = chatMsg.getMsg();
			
			if (msg != null) {
				/** 加载视频 */
				String[] videoParts = msg.split(";");
				// Video text must split at ";" into exactly 8 fields: 1 width, 2 height, 3
				// thumbnail path or URL, 4 size in bytes, 5 duration in seconds, 7 video path; any
				// other count is only logged.
				if (videoParts.length == 8) {
				try {
				/** 恢复显示位置 */
				ViewGroup.LayoutParams layoutParams = holder.r_rl_video
						.getLayoutParams();
				// The sent-side container is resized for every video message; the received-side
				// container is sized again below only for received ones. A non-numeric field
				// throws and is caught at the end, leaving the row partly filled.
				layoutParams.height = (int) Float.parseFloat(videoParts[2]);
				layoutParams.width = (int) Float.parseFloat(videoParts[1]);
				/** 格式化文件大小 */
				int videoSizeB = Integer.parseInt(videoParts[4]);
				int videoTime = Integer.parseInt(videoParts[5]);
				String videoSizeS;
				// Whole megabytes when at least 1 MiB, else whole kilobytes: 3,500,000 bytes gives
				// 3M, 500,000 bytes gives 488K.
				if (videoSizeB / (1024 * 1024) > 0) {
					videoSizeS = (videoSizeB / (1024 * 1024)) + "M";
				} else {
					videoSizeS = (videoSizeB / (1024)) + "K";
				}
				// 视频时长
				int s = videoTime % 60;
				// Duration as zero-padded minutes and seconds: 125 gives m=2, s=5, so "02:05";
				// minutes are not capped at 59.
				int m = videoTime / 60;
				String videoTimes = ((m < 10) ? "0" + m : m) + ":"
						+ (s < 10 ? "0" + s : s);
				String videoPic;
				// Same rule as picture paths: non-http thumbnails are loaded as local files.
				if (!videoParts[3].startsWith("http")) {
					videoPic = "file://" + videoParts[3];
				} else {
					videoPic = videoParts[3];
				}

					if (chatMsg.isMySend()) {
						// 加载视频大小和小图
						holder.r_tv_video_size.setText(videoSizeS);
						holder.r_tv_video_time.setText(videoTimes);
						imageLoader.displayImage(videoPic, holder.r_iv_video,
								options);

						// Listener built from the video path field; its message-based overload
						// stays empty, so only the video player intent runs.
						holder.r_rl_video
								.setOnClickListener(new MyClickListener(
										videoParts[7]) {

									@Override
									public void onMyClick(View v, String videoPath) {
										Intent intent = new Intent(context,
												MyCamarePlayActivity.class);
										intent.putExtra("isPreview", false);
										intent.putExtra("url", videoPath);
										intent.putExtra("title", "播放视频");
										context.startActivity(intent);
									}
								});
					} else {
						// 加载视频大小和小图
						holder.l_tv_video_size.setText(videoSizeS);
						holder.l_tv_video_time.setText(videoTimes);
						// 恢复显示位置
						ViewGroup.LayoutParams layoutParams1 = holder.l_rl_video
								.getLayoutParams();
						// Received videos get their own container sized from the same width and
						// height fields.
						layoutParams1.height = (int) Float
								.parseFloat(videoParts[2]);
						layoutParams1.width = (int) Float
								.parseFloat(videoParts[1]);

						imageLoader.displayImage(videoPic, holder.l_iv_video,
								options);

						holder.l_rl_video
								.setOnClickListener(new MyClickListener(
										videoParts[7]) {

									@Override
									public void onMyClick(View v, String videoPath) {
										Intent intent = new Intent(context,
												MyCamarePlayActivity.class);
										intent.putExtra("isPreview", false);
										intent.putExtra("title", "播放视频");
										intent.putExtra("url", videoPath);
										context.startActivity(intent);
									}
								});
					}
				} catch (NumberFormatException e) {
					ELog.i(getClass(), "视频数据不完整");
				}
				}else {
					ELog.i(getClass(), "视频数据不完整");
				}
			}
			break;
		default:
			break;
			
		}

		// Both head views get a listener carrying the message's sender ID; only one of them is
		// visible for a given row.
		holder.r_iv_head.setOnClickListener(new HeadClickListener(chatMsg
				.getUserID()));
		holder.l_iv_head.setOnClickListener(new HeadClickListener(chatMsg
				.getUserID()));

		// Label text comes from Utils.complete using the message date and the adapter's fixed
		// reference time.
		String timeStr = Utils.complete(dateStr, totaldateNow);
		holder.tv_msg_time.setText(timeStr);

		// After the first row, the label shows only when isShow finds this message's date differs
		// from the previous one's.
		if (position != 0) {
			if (isShow(dateStr, dateStrPre)) {
				holder.tv_msg_time.setVisibility(View.VISIBLE);
			} else {
				holder.tv_msg_time.setVisibility(View.GONE);
			}
		} else {
			holder.tv_msg_time.setVisibility(View.VISIBLE);
		}

		// 显示到达情况
		if (chatMsg.isMySend()) {
			// Sent messages show a spinner while on the way and an error icon on failure; any
			// other state leaves both hidden as setAllGone left them.
			if (chatMsg.getMsg_Statu() == MsgOfChatRoom.Msg_Statu.ARRIVE) {
				holder.r_pb_chack.setVisibility(View.GONE);
				holder.r_iv_error.setVisibility(View.GONE);
			} else if (chatMsg.getMsg_Statu() == MsgOfChatRoom.Msg_Statu.ON_THE_WAY) {
				holder.r_pb_chack.setVisibility(View.VISIBLE);
				holder.r_iv_error.setVisibility(View.GONE);
			} else if (chatMsg.getMsg_Statu() == MsgOfChatRoom.Msg_Statu.ERROR) {
				holder.r_pb_chack.setVisibility(View.GONE);
				holder.r_iv_error.setVisibility(View.VISIBLE);
			}
		} else {
			holder.r_pb_chack.setVisibility(View.GONE);
			holder.r_iv_error.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * Opens the picture popup over every picture message in the list, starting at the tapped one.
	 */
	private void getBigPic(MsgOfChatRoom clicked, Activity context, View view) {
		int position = 0;
		ArrayList<MsgOfChatRoom> pics = new ArrayList<MsgOfChatRoom>();
		// Picture messages (chat type 1) are collected in list order, so popup order matches chat
		// order.
		for (int i = 0; i < list_Data.size(); i++) {
			if (list_Data.get(i).getChatType() == 1) {
				pics.add(list_Data.get(i));
			}
		}
		ArrayList<ChatRoomImages> images = new ArrayList<ChatRoomImages>();
		for (int i = 0; i < pics.size(); i++) {
			// Index of the tapped message by msgID; if several match the last one wins, and if
			// none match the popup starts at 0.
			if (pics.get(i).getMsgID() == clicked.getMsgID()) {
				position = i;
			}
			images.add(new ChatRoomImages(pics.get(i).getMsgID(), pics.get(i)
					.getUserID(), pics.get(i).getMsg()));
		}
		ShowBigPicPop bigPicPop = new ShowBigPicPop();
		bigPicPop.showBigPicPop(context, view, images, position);

	}

	/**
	 * True when a file named from the current user's ID followed by the message ID exists under
	 * the app's bigImage folder.
	 */
	private boolean isHasLoad(MsgOfChatRoom mesChack) {
		String path = context.getFilesDir() + "/bigImage/"
				+ MyApplication.user.getUserID() + mesChack.getMsgID() + ".jpg";
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Click listener bound to one sender ID, forwarded to onMyItemClickToShowDetailsListener if
	 * one is set.
	 */
	class HeadClickListener implements OnClickListener {

		private int userID;

		public HeadClickListener(int userID) {
			this.userID = userID;
		}

		@Override
		public void onClick(View v) {
			if (onMyItemClickToShowDetailsListener != null) {
				onMyItemClickToShowDetailsListener.getClick(userID);
			}
		}
	}

	/**
	 * 判断是否是同一语音
	 * 
	 * @param cur
	 *            当前语音的路径
	 * @param old
	 *            上一次语音的路径
	 * @return
	 */
	public boolean isOneVoice(String cur, String old) {
		// cur must not be null; a null old, as before any clip was played, gives false.
		return cur.equals(old);
	}

	/**
	 * Converts a millisecond duration into whole seconds rounded up with a trailing quote mark:
	 * "2300" gives 2.3, then 3, then 3". Unparsable input gives an empty label.
	 */
	private String getVoiceTime(String s) {

		int time;
		try {
			time = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return "";
		}
		float sec = time / 1000F;
		return (int) Math.ceil(sec) + "\"";
	}

	/**
	 * Compares the first 16 characters of the two date strings; messages whose strings agree up to
	 * there share one time label. Both strings need at least 16 characters or subSequence throws.
	 */
	private boolean isShow(String str, String strPre) {
		return !(str.subSequence(0, 16).equals(strPre.subSequence(0, 16)));
	}

	/**
	 * View references for one row: l_ fields belong to the received (left) bubble, r_ fields to
	 * the sent (right) bubble, and tv_msg_time is shared.
	 */
	static class Holder {
			ImageView l_iv_head;// 头像
			TextView l_tv_displayname;// 用户名
			ImageView l_iv_voice;// 播放音频按钮
			TextView l_tv_voice_time;// 音频时长
			ImageView l_iv_pic;// 图片
			TextView l_tv_msg;// 文字内容
			RelativeLayout l_rl_chack_left;
			RelativeLayout l_rl_voice;
			RelativeLayout l_rl_video;
			TextView l_tv_video_size;
			ImageView l_iv_video;
			TextView l_tv_video_time;

			// 右半部分
			ImageView r_iv_head;// 头像
			RelativeLayout r_rl_voice;
			TextView r_tv_voice_time;// 音频时长
			ImageView r_iv_voice;// 播放音频按钮
			ImageView r_iv_pic;// 图片
			TextView r_tv_msg;// 文字内容
			ProgressBar r_pb_chack;// 发送中
			ImageView r_iv_error;// 发送失败
			RelativeLayout r_rl_video;
			TextView r_tv_video_size;
			ImageView r_iv_video;
			TextView r_tv_video_time;

		RelativeLayout r_rl_chack_right;// 发送中和发送失败

		TextView tv_msg_time;// 信息的事件
	}

	/**
	 * 将图片绘制到新的位图上
	 * 
	 * @param path
	 * @return
	 */
	public Bitmap createReflectedImages(Context mContext, String path) {

		// Draws the scaled image from loadBitmapFromFile onto a new ARGB_4444 bitmap of the same
		// size.
		Bitmap originalImage = loadBitmapFromFile(path);
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();

		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_4444);
		Canvas canvasRef = new Canvas(bitmapWithReflection);
		canvasRef.drawBitmap(originalImage, 0, 0, null);

		Paint deafaultPaint = new Paint();
		canvasRef.drawRect(0, height, width, height + 4, deafaultPaint);

		return bitmapWithReflection;
	}

	/**
	 * 按目标尺寸缩放加载图片
	 * 
	 */
	public Bitmap loadBitmapFromFile(String path) {
		// Loads an image scaled down for a 360 by 360 target, first reading only its bounds, then
		// decoding with a sample size.
		BitmapFactory.Options option = new BitmapFactory.Options();
		int viewWidth, viewHeight;
		viewHeight = 360;
		viewWidth = 360;
		// 获取到这个图片的原始宽度和高度
		option.inJustDecodeBounds = true;
		option.inPurgeable = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled; they stay -1 when
		// the file cannot be read, which returns null below.
		BitmapFactory.decodeFile(path, option);
		int picWidth = option.outWidth;
		int picHeight = option.outHeight;

		// 获取不到图片宽高
		if (picWidth == -1 || picHeight == -1)
			return null;

		// 否则进行适当缩放
		BitmapFactory.Options dstOption = new BitmapFactory.Options();
		// sampleSize是一个数值处理标准，如sampleSize==4,
		// 则宽和高均为原来的1/4，即图片为原图大小的1/16
		// 首先获取目标图片将要缩放的比例

		if (picHeight > viewHeight || picWidth > viewWidth) {
			// Each ratio is rounded, and the larger one is used: 1440x720 gives 4 and 2, so sample
			// size 4; 500x300 rounds 1.39 to 1, so no reduction.
			int wdSampleSize = Math.round((float) picWidth / viewWidth);
			int htSampleSize = Math.round((float) picHeight / viewHeight);
			dstOption.inSampleSize = Math.max(wdSampleSize, htSampleSize);
		}

		// 根据获取的目标缩放比例对图片进行缩放
		Bitmap dstBitmap = BitmapFactory.decodeFile(path, dstOption);

		// 解析图片失败
		if (dstBitmap == null) {
			// 创建一个目标尺寸的灰色图片
			dstBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
					Bitmap.Config.RGB_565);
			// A failed full decode yields a gray 360 by 360 placeholder rather than null.
			Canvas cv = new Canvas(dstBitmap);
			cv.drawColor(Color.GRAY);
		} else {
			// A successful decode is copied into a mutable RGB_565 bitmap.
			dstBitmap = dstBitmap.copy(Bitmap.Config.RGB_565, true);
		}

		return dstBitmap;
	}

	public void setOnMyItemClickToShowDetailsListener(
			OnMyItemClickToShowDetailsListener onMyItemClickToShowDetailsListener) {
		this.onMyItemClickToShowDetailsListener = onMyItemClickToShowDetailsListener;
	}

	/**
	 * Click listener holding either a message or a video path; the constructor used leaves the
	 * other field null.
	 */
	abstract class MyClickListener implements OnClickListener {

		private MsgOfChatRoom msgOfChatRoom;
		private String videoPath;

		public MyClickListener(MsgOfChatRoom msgOfChatRoom) {
			this.msgOfChatRoom = msgOfChatRoom;
		}

		public MyClickListener(String videoPath) {
			this.videoPath = videoPath;
		}

		/**
		 * Calls both overloads on every click; subclasses override only the one they need, and the
		 * other does nothing.
		 */
		@Override
		public void onClick(View v) {
			onMyClick(v, msgOfChatRoom);
			onMyClick(v, videoPath);
		}

		public void onMyClick(View v, MsgOfChatRoom msgOfChatRoom) {

		}

		public void onMyClick(View v, String videoPath) {

		};
	}

	// 设置左右气泡的显示
	private void showWhatMsg(Holder holder, MsgOfChatRoom chatRoom) {
		// Starts from the fully reset state, then shows the side container plus only the views for
		// the message's chat type; an unknown type shows the container with no content.
		setAllGone(holder);
		if (chatRoom.isMySend()) {
			holder.r_rl_chack_right.setVisibility(View.VISIBLE);
			switch (chatRoom.getChatType()) {
			case 0:
				holder.r_tv_msg.setVisibility(View.VISIBLE);
				break;

			case 1:
				// 图片
				holder.r_iv_pic.setVisibility(View.VISIBLE);
				break;

			case 2:
				// 语音
				holder.r_rl_voice.setVisibility(View.VISIBLE);
				holder.r_iv_voice.setVisibility(View.VISIBLE);
				holder.r_tv_voice_time.setVisibility(View.VISIBLE);
				break;
			case 3:
				// 视频
				holder.r_rl_video.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			holder.l_rl_chack_left.setVisibility(View.VISIBLE);
			holder.l_tv_displayname.setVisibility(View.VISIBLE);
			switch (chatRoom.getChatType()) {
			case 0:
				holder.l_tv_msg.setVisibility(View.VISIBLE);
				break;

			case 1:
				// 图片
				holder.l_iv_pic.setVisibility(View.VISIBLE);
				break;

			case 2:
				// 语音
				holder.l_rl_voice.setVisibility(View.VISIBLE);
				holder.l_iv_voice.setVisibility(View.VISIBLE);
				holder.l_tv_voice_time.setVisibility(View.VISIBLE);
				break;
			case 3:
				// 视频
				holder.l_rl_video.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	// 设置所有相关的内容均不可见
	private void setAllGone(Holder holder) {

		// Everything is hidden except both head images, which stay visible; showWhatMsg reveals
		// only the side the message belongs to.
		holder.tv_msg_time.setVisibility(View.GONE);
		holder.l_iv_head.setVisibility(View.VISIBLE);
		holder.l_tv_displayname.setVisibility(View.GONE);
		holder.l_iv_voice.setVisibility(View.GONE);
		holder.l_tv_voice_time.setVisibility(View.GONE);
		holder.l_iv_pic.setVisibility(View.GONE);
		holder.l_tv_msg.setVisibility(View.GONE);
		holder.r_rl_chack_right.setVisibility(View.GONE);

		holder.r_iv_head.setVisibility(View.VISIBLE);
		holder.r_rl_voice.setVisibility(View.GONE);
		holder.r_tv_voice_time.setVisibility(View.GONE);
		holder.r_iv_voice.setVisibility(View.GONE);
		holder.r_iv_pic.setVisibility(View.GONE);
		holder.r_tv_msg.setVisibility(View.GONE);
		holder.r_pb_chack.setVisibility(View.GONE);
		holder.r_iv_error.setVisibility(View.GONE);
		holder.l_rl_chack_left.setVisibility(View.GONE);
		holder.l_rl_voice.setVisibility(View.GONE);

		holder.r_rl_video.setVisibility(View.GONE);
		holder.l_rl_video.setVisibility(View.GONE);
	}
}
