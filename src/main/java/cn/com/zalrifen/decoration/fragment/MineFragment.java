/*
 * Shows the signed-in user's profile page and lets the user change the avatar, open management and
 * settings screens, check for app updates and log out. findID binds the views and hides the
 * management entries according to the user type, setOnClick wires the listeners, and onResume
 * refreshes the name, company and avatar from MyApplication.user. A new avatar goes from the
 * gallery or camera through the system crop screen into onActivityResult. There it is saved,
 * uploaded on a background thread and, on success, copied into app storage by parseData, which
 * posts SENDSUCESS so that mHandler updates the image on the main thread. Progress and error
 * feedback is sent through parentHandler.
 */
package cn.com.zalrifen.decoration.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrifen.decoration.LoginActivity;
import cn.com.zalrifen.decoration.MainActivity;
import cn.com.zalrifen.decoration.ModInfo;
import cn.com.zalrifen.decoration.ModPwd;
import cn.com.zalrifen.decoration.MyApplication;
import cn.com.zalrifen.decoration.ProjectManageActivity;
import cn.com.zalrifen.decoration.ProjectPropertyManageActivity;
import cn.com.zalrifen.decoration.R;
import cn.com.zalrifen.decoration.UserManageActivity;
import cn.com.zalrifen.decoration.domain.User;
import cn.com.zalrifen.decoration.interfaces.OnSlidingMenuSlidingPercentListener;
import cn.com.zalrifen.decoration.scan.CaptureActivity;
import cn.com.zalrifen.decoration.tools.GetNetHttpByGet;
import cn.com.zalrifen.decoration.tools.GetNetHttpByPost;
import cn.com.zalrifen.utils.MD5;
import cn.com.zalrifen.decoration.tools.UtilsAboutSystem;
import cn.com.zalrifen.decoration.tools.UtilsCompleteNetUrl;
import cn.com.zalrifen.decoration.tools.UtilsPic;
import cn.com.zalrifen.decoration.tools.UtilsUpDataApp;
import cn.com.zalrifen.decoration.view.CircleImageView;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsTheadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面
 */
public class MineFragment extends BaseFragment implements OnClickListener, OnSlidingMenuSlidingPercentListener {
    private LinearLayout ll_modpwd_mine;
    private LinearLayout ll_modinfo_mine;
    private LinearLayout ll_usergroup_mine;
    private LinearLayout ll_logout_mine;
    private CircleImageView iv_head_mine;
    private TextView tv_info_displayname_mine;
    private TextView tv_info_companyname_mine;
    private TextView tv_info_membername_mine;
    private LinearLayout ll_setwifi_mine;
    private LinearLayout ll_usermanage_mine;
    private LinearLayout ll_projectmanage_mine;
    private TextView tv_projectnamage_mine;
    // 拍照
    public static final int PHOTO_REQUEST_CAREMA = 1;
    // 从相册获取图片
    public static final int PHOTO_REQUEST_GALLERY = 2;
    // 剪切图片
    public static final int PHOTO_REQUEST_CUT = 3;
    /**
     * Camera output file, assigned only when the camera is chosen while external storage is
     * mounted; onActivityResult later crops it and then deletes it.
     */
    private File tempFile;
    //缓存路径
    public static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Edge length in pixels of the square crop output, so a cropped avatar is 250 by 250.
     */
    private final int HEADPICWIDTH = 250;
    /**
     * Message code for mHandler; a String obj is the path of a new avatar image, and a null obj
     * means the avatar is reloaded from the user's stored location path.
     */
    public static final int SENDSUCESS = 4;
    private TextView tv_update;

    /**
     * Runs on the main thread, so the upload thread hands its result here through a message
     * instead of touching iv_head_mine directly.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SENDSUCESS:

                    // With a path (sent by parseData after a successful upload) that file is
                    // shown; without one (sent by onResume) the stored location path is decoded,
                    // and the default head drawable is used when decoding yields no bitmap.
                    if (msg.obj != null) {
                        String pathName = (String) msg.obj;
                        if (pathName != null) {
                            iv_head_mine.setImageBitmap(BitmapFactory
                                    .decodeFile(pathName));
                        }
                    } else {
                        Bitmap decodeFile = BitmapFactory.decodeFile(MyApplication.user.getLocationPath());
                        if (decodeFile != null) {
                            iv_head_mine.setImageBitmap(BitmapFactory.decodeFile(MyApplication.user.getLocationPath()));
                        } else {
                            iv_head_mine.setImageResource(R.drawable.default_head_big);
                        }
                    }
                    EMessage.obtain(ManageFragment.instace.mHandler, ManageFragment.SETHEAD);
                    parentHandler.sendEmptyMessage(250);
                    // Only ManageFragment's handler (SETHEAD) and parentHandler (message 250)
                    // are told that the avatar changed, and this happens on both branches above.
                    break;

                default:
                    break;
            }
        }

        ;
    };
    private View view;

    /**
     * Set to the most recently created instance in initView, giving other classes a static
     * reference to this fragment.
     */
    public static MineFragment instance;


    @Override
    public void onResume() {
        // Posting SENDSUCESS with no obj makes the handler redraw the avatar from
        // MyApplication.user on every resume, so a head changed elsewhere shows up when the page
        // returns.
        super.onResume();
//        把头像先显示出来
        mHandler.sendEmptyMessage(SENDSUCESS);
        // Company accounts never show the company line; other accounts show it only when a company
        // object is attached, otherwise it is hidden as well.
        if (MyApplication.user.isCompany()) {
            tv_info_companyname_mine.setVisibility(View.GONE);

        } else {
            if (MyApplication.user.getCompany() != null) {
                tv_info_companyname_mine.setText("公司：" + MyApplication.user.getCompany().getName());
            } else {
                tv_info_companyname_mine.setVisibility(View.GONE);
            }
        }

        tv_info_displayname_mine.setText(MyApplication.user.getName());
        tv_info_membername_mine.setText("用户名：" + MyApplication.user.getVerifyUsername());

    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        // Keeps the inflated root in view, because findID looks up every widget in it and
        // getCurPercent changes its alpha.
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        instance = this;
        return view;
    }

    /**
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    @Override
    public void setOnClick() {

        // Registers this fragment for sliding-menu progress, which arrives in getCurPercent.
        MainActivity.instance.setOnSlidingMenuSlidingPercentListenerOther(this);

        // Relies on findID having already assigned iv_head_mine; the avatar is drawn once here and
        // then again on each onResume.
        if (MyApplication.user.getLocationPath() != null) {
            iv_head_mine.setImageBitmap(BitmapFactory.decodeFile(MyApplication.user.getLocationPath()));
        } else {
            iv_head_mine.setImageResource(R.drawable.default_head_big);
        }
        // 设置头像监听
        iv_head_mine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dialog buttons start activities for a result, so their output returns to
                // onActivityResult under PHOTO_REQUEST_GALLERY or PHOTO_REQUEST_CAREMA.
                new AlertDialog.Builder(getActivity())
                        .setTitle("更换头像")
                        .setMessage("选择获取头像的方式")
                        .setPositiveButton("从图库中选取",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // 激活系统图库，选择一张图片
                                        Intent intent = new Intent(
                                                Intent.ACTION_PICK);
                                        intent.setType("image/*");
                                        // 开启一个带有返回值的Activity
                                        MineFragment
                                                .this
                                                .startActivityForResult(
                                                        intent,
                                                        PHOTO_REQUEST_GALLERY);
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton("拍照",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // 激活系统的照相程序
                                        Intent intent = new Intent(
                                                "android.media.action.IMAGE_CAPTURE");
                                        // When no storage is mounted, EXTRA_OUTPUT is not set and
                                        // tempFile keeps its earlier value; onActivityResult then
                                        // shows a toast instead of cropping.
                                        if (hasSdcard()) {
                                            tempFile = new File(
                                                    Environment
                                                            .getExternalStorageDirectory(),
                                                    PHOTO_FILE_NAME);

                                            Uri uri = Uri.fromFile(tempFile);
                                            // 从文件中创建uri
                                            intent.putExtra(
                                                    MediaStore.EXTRA_OUTPUT, uri);
                                        }
                                        // 开启一个带有返回值的Activity，拍照后的照片存储在tempfile当中
                                        MineFragment.this.startActivityForResult(
                                                intent, PHOTO_REQUEST_CAREMA);
                                        dialog.dismiss();
                                    }
                                }).create().show();

            }
        });
        ll_setwifi_mine.setOnClickListener(this);
        ll_modinfo_mine.setOnClickListener(this);
        ll_modpwd_mine.setOnClickListener(this);
        ll_usermanage_mine.setOnClickListener(this);
        ll_projectmanage_mine.setOnClickListener(this);

        ll_logout_mine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Logout calls the network, so it runs on the thread pool. SHOW_PROGRESSBAR and
                // HIDE_PROGRESS bracket the request, following the progress-bar convention.
                UtilsTheadPool.runThead(new Runnable() {

                    @Override
                    public void run() {
                        // The query carries the user's verify name, verify password and client
                        // value, in that order, matched by position against the three parameter
                        // names.
                        String completeUrl = UtilsCompleteNetUrl.completeUrl(false, new String[]{"/Api/", "Logout"}, new String[]{"VerifyUsername", "VerifyPassword", "Client"},
                                new String[]{MyApplication.user.getVerifyUsername(), MyApplication.user.getVerifyPassword(), MyApplication.user.getClient()});
                        //进度条
                        EMessage.obtain(parentHandler, SHOW_PROGRESSBAR, "正在注销");
                        // The response is not read, so the login screen is opened whatever the
                        // logout request returns.
                        new GetNetHttpByGet().getNet(completeUrl);
                        parentHandler.sendEmptyMessage(HIDE_PROGRESS);

                        // The isLogOut extra tells LoginActivity that it was reached by logging
                        // out, and finishing the host activity removes the main screen from the
                        // back stack.
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("isLogOut", true);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });


            }
        });
    }

    @Override
    public void findID() {
        //版本号
        tv_update = (TextView) view.findViewById(R.id.tv_update);
        // Appends the version name on a new line in parentheses, so a label A with version name V
        // becomes "A\n(V)".
        tv_update.setText(tv_update.getText().toString() + "\n(" + UtilsAboutSystem.getVersionName(getActivity()) + ")");
        tv_update.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UtilsUpDataApp.showDownLoadDialog(getActivity());

            }
        });
        tv_info_membername_mine = (TextView) view.findViewById(R.id.tv_info_membername_mine);
        ll_setwifi_mine = (LinearLayout) view.findViewById(R.id.ll_setwifi_mine);
        ll_usergroup_mine = (LinearLayout) view.findViewById(R.id.ll_usergroup_mine);

        tv_info_companyname_mine = (TextView) view.findViewById(R.id.tv_info_companyname_mine);
        tv_projectnamage_mine = (TextView) view.findViewById(R.id.tv_projectnamage_mine);
        tv_info_displayname_mine = (TextView) view.findViewById(R.id.tv_info_displayname_mine);
        iv_head_mine = (CircleImageView) view.findViewById(R.id.iv_head_mine);
        ll_logout_mine = (LinearLayout) view.findViewById(R.id.ll_logout_mine);
        ll_modpwd_mine = (LinearLayout) view.findViewById(R.id.ll_modpwd_mine);
        ll_modinfo_mine = (LinearLayout) view.findViewById(R.id.ll_modinfo_mine);
        ll_projectmanage_mine = (LinearLayout) view.findViewById(R.id.ll_projectmanage_mine);
        ll_usermanage_mine = (LinearLayout) view.findViewById(R.id.ll_usermanage_mine);

        // Reads the user type here, so the menu layout is fixed when the view is built and is not
        // recomputed on resume.
        User.TYPE_USER userType_E = MyApplication.user.getUserType_E();
        // All three management entries start hidden; COMPANY shows all three with the label
        // 项目工序管理, MANAGE shows only project management labelled 项目管理, and any other type keeps
        // them all hidden.
        ll_projectmanage_mine.setVisibility(View.GONE);
        ll_usermanage_mine.setVisibility(View.GONE);
        ll_usergroup_mine.setVisibility(View.GONE);
        // The user-group listener is attached here, unlike the other rows whose listeners are set
        // in setOnClick.
        ll_usergroup_mine.setOnClickListener(this);
        //1.根据用户类型显示不同页面
        switch (userType_E) {
            case COMPANY:
                ll_projectmanage_mine.setVisibility(View.VISIBLE);
                ll_usermanage_mine.setVisibility(View.VISIBLE);
                tv_projectnamage_mine.setText("项目工序管理");
                ll_usergroup_mine.setVisibility(View.VISIBLE);
                break;
            case MANAGE:
                tv_projectnamage_mine.setText("项目管理");
                ll_projectmanage_mine.setVisibility(View.VISIBLE);
                ll_usermanage_mine.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Most cases only build the intent and break, and the single startActivity at the end
        // launches it.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_usergroup_mine:
                intent = new Intent(getActivity(), ProjectPropertyManageActivity.class);
                intent.putExtra("titleButton", 1);
                intent.putExtra("title", "用户组管理");
                break;
            case R.id.ll_usermanage_mine:
                intent = new Intent(activity, UserManageActivity.class);
                intent.putExtra("isProcess", false);
                intent.putExtra("title", "用户管理");
                break;
            // The project row opens a different screen per user type and launches it inside the
            // inner switch, returning so the shared startActivity at the end does not run a second
            // time.
            case R.id.ll_projectmanage_mine:
                User.TYPE_USER userType_E = MyApplication.user.getUserType_E();
                // 1.根据用户类型显示不同页面
                switch (userType_E) {
                    case MANAGE:
                        intent = new Intent(getActivity(), ProjectManageActivity.class);
                        intent.putExtra("titleButton", 1);
                        intent.putExtra("title", "项目管理");
                        startActivity(intent);
                        return;
                    case COMPANY:
                        intent = new Intent(getActivity(), ProjectPropertyManageActivity.class);
                        intent.putExtra("titleButton", 1);
                        // isJustGX sets this launch of ProjectPropertyManageActivity apart from
                        // the user-group one, which sends only titleButton and title.
                        intent.putExtra("isJustGX", true);
                        intent.putExtra("title", "项目工序管理");
                        startActivity(intent);
                        return;
                    default:
                        startActivity(intent);
                        return;
                }

            // Opens the QR and barcode scanner, whose title says the scan is used to set up WIFI.
            case R.id.ll_setwifi_mine:
                //打开扫描界面，扫描条形码或二维码
                intent = new Intent(getActivity(),
                        CaptureActivity.class);
                intent.putExtra("title", "扫描二维码，设置WIFI");

                break;

            case R.id.ll_modinfo_mine:
                intent = new Intent(activity, ModInfo.class);
                intent.putExtra("title", "修改用户名");
                break;

            case R.id.ll_modpwd_mine:
                intent = new Intent(activity, ModPwd.class);
                intent.putExtra("title", "修改密码");
                break;
        }
        startActivity(intent);
    }


    /**
     * 剪切图片
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Uses the system crop action; the aspect and output extras ask for a 1:1 square of
        // HEADPICWIDTH pixels per side.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", HEADPICWIDTH);
        intent.putExtra("outputY", HEADPICWIDTH);

        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);// 去除人脸检测
        // return-data asks the crop screen to put the result bitmap in the returned intent's
        // "data" extra, which the PHOTO_REQUEST_CUT branch reads.
        intent.putExtra("return-data", true);
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
        startActivityForResult(intent, PHOTO_REQUEST_CUT);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The branch is picked by requestCode only; gallery and camera results both feed crop, and
        // the crop result starts the upload.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 从相册返回的数据
            if (data != null) {
                // 得到图片的全路径
                Uri uri = data.getData();
                crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAREMA) {
            // 从相机返回的数据
            if (hasSdcard()) {
                // Builds the crop input from tempFile, the file that the camera intent was asked
                // to write.
                crop(Uri.fromFile(tempFile));
            } else {

                Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！",
                        Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == PHOTO_REQUEST_CUT) {
            // 从剪切图片返回的数据
            if (data != null) {
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    // Writes the cropped bitmap to storage on the calling thread and keeps its
                    // path, which is all the upload thread needs.
                    final String loadPic2SD = UtilsPic.loadPic2SD(getActivity(), bitmap);
                    //上传数据
                    new Thread() {
                        public void run() {
                            // SHOW_PROGRESSBAR is sent first, and HIDE_PROGRESS in the finally block
                            // always follows it, even when parseData throws or the upload returns null.
                            parentHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
                            ArrayList<File> files = new ArrayList<File>();
                            File file = new File(loadPic2SD);
                            files.add(file);
                            // Builds the ChangeHead URL with the verify name and password; the
                            // saved picture goes up as the only file of a POST request.
                            String completeUrl = UtilsCompleteNetUrl.completeUrl(false, new String[]{"/Api/", "ChangeHead"}, new String[]{"VerifyUsername", "VerifyPassword"},
                                    new String[]{MyApplication.user.getVerifyUsername(), MyApplication.user.getVerifyPassword()});
                            String uploadFile = GetNetHttpByPost.uploadFile(files, completeUrl, null, null);
                            try {
                                parseData(uploadFile, files.get(0));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                parentHandler.sendEmptyMessage(HIDE_PROGRESS);
                            }


                        }
                    }.start();
                    // The worker thread reads only the saved path, never the bitmap, so the bitmap
                    // can be released as soon as the thread starts.
                    bitmap.recycle();
                }
                // When the picture came from the gallery, tempFile may still be null; the
                // resulting exception is caught and printed here.
                try {
                    tempFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // The superclass receives every result after this fragment's own handling, including
        // request codes not matched above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the upload thread; UI changes therefore leave it only as messages to mHandler or
     * parentHandler.
     */
    protected void parseData(String response, File file) throws JSONException, NoSuchAlgorithmException, IOException {
        // A null response only reports SHOW_ALL_MESSAGE. The saved picture file is left in place on this
        // path.
        if (response == null) {
            parentHandler.sendEmptyMessage(SHOW_ALL_MESSAGE);
            return;
        }
        // Expects an object with an integer ResultCode; 200 means success and carries an Image
        // string, while any other code carries a Message string that is shown to the user.
        JSONObject jsonObject = new JSONObject(response);
        int resultCode = jsonObject.getInt("ResultCode");
        if (resultCode == 200) {
            //	请求成功
            String picString = jsonObject.getString("Image");
            // The local name is the MD5 of the returned Image string plus .png under
            // filesDir/image_head, so the same server image always maps to the same file; if that
            // directory is missing, the output stream throws and the caller prints the exception.
            File filePath = new File(getActivity().getFilesDir()
                    .getAbsolutePath()
                    + "/image_head/"
                    + MD5.getMD5(picString) + ".png");
            FileInputStream fileInputStream = new FileInputStream(file);
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            // Copies the uploaded file into the new location in 1024-byte chunks until read
            // returns -1, then deletes the source so only the copy in app storage remains.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = fileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileInputStream.close();
            fileOutputStream.close();
            file.delete();
            // The stored location path is updated before the message is sent, so a later onResume
            // redraws the same new picture.
            MyApplication.user.setLocationPath(filePath.getAbsolutePath());


            Message.obtain(mHandler, SENDSUCESS, filePath.getAbsolutePath()).sendToTarget();
        } else {
            Message.obtain(parentHandler, SHOW_ALL_MESSAGE, jsonObject.getString("Message")).sendToTarget();
            // On a rejected upload the saved picture is removed and the user's location path is
            // left unchanged.
            file.delete();
        }
    }

    @Override
    public void getCurPercent(float curPercent) {

        // setAlpha exists from API 11 on, so older systems skip the fade; for example, a percent
        // of 0.5 draws the whole page at half opacity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {//当手机系统在3.0（API11）以上是才执行
            view.setAlpha(curPercent);//setAlpha方法3.0才有！
        }
    }

}
