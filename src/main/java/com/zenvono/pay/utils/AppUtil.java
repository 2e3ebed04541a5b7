/*
 * Static helpers used across the SDK: formatting of second-based timestamps, regex checks for
 * digit codes and 18-character ID numbers, an adulthood check from the birth date inside an ID
 * number, masking of names, ID numbers and trailing characters, and Android conveniences for
 * clipboard, spans, intents, dialogs and network state. It also reads a channel string stored at
 * the very end of the installed APK and keeps a per-notice display countdown in SharedPreferences.
 */
package com.zenvono.pay.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvono.pay.PaySdkManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class AppUtil {

    private static final String TAG = "AppUtil";

    @SuppressLint("SimpleDateFormat")
    public static String currentDateTime() {
        // Three spaces separate the date and the time in the output.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
        Date currentDate = new Date();
        return sdf.format(currentDate);
    }

    public static String formatDate(long timestamp) {
        // Timestamps are in seconds; multiplying by 1000L converts them to the milliseconds Date
        // expects.
        Date date = new Date(1000L * timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        
        return sdf.format(date);
    }

    public static String formatDateFromString(String value) {
        // value must be a decimal seconds count, since parseLong throws NumberFormatException
        // otherwise and it is not caught here.
        long timestamp = Long.parseLong(value);
        Date date = new Date(1000L * timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        
        return sdf.format(date);
    }

    public static String formatDateAndTime(long timestamp) {
        Date date = new Date(1000L * timestamp);
        return new SimpleDateFormat("MM-dd").format(date)
                + "\n"
                + new SimpleDateFormat("HH:mm").format(date);
    }

    public static String prefixWithTimestamp(String url) {
        Date date = new Date();
        // The prefix is 14 digits of local time, placed directly before url with no separator.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(date) + 
                url;
    }
    /**
     * 判断数字的正则表达式
     */
    public static boolean isDigits(String numCode) {
        // Because matchesPattern rejects empty input first, an empty or null string returns false
        // even though the pattern alone would accept it.
        String patternStr = "^[0-9]*$";
        return matchesPattern(numCode, patternStr);
    }

    /**
     * 判断字符串是否为空
     */
    public static boolean isNotEmpty(String content) {
        return !TextUtils.isEmpty(content);
    }


    /**
     * 判断是否为6位数
     */
    public static boolean isSixDigitCode(String content) {
        String regex = "^\\d{6}$";
        return matchesPattern(content, regex);
    }


    /**
     * 通用正则表达式匹配方法
     */
    public static boolean matchesPattern(String content, String regex) {
        // Null or empty content gives false, and an invalid regex is also reported as false
        // instead of throwing.
        if (TextUtils.isEmpty(content)) return false;
        Pattern pattern = null;
        try {
            pattern = Pattern.compile(regex);
            return pattern.matcher(content).matches();
        } catch (Exception exception) {
            // ignore
        }
        return false;
    }


    /**
     * 校验身份证
     */
    public static boolean isValidIdCard(String idCard) {
        // Only 18-character input is checked: a non-zero first digit, five digits, a four-digit
        // year not starting with 0, a month from 01 to 12, a two-digit day field, three digits and
        // a final digit or X.
        if (idCard.length() == 18) {
            String regex = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$";
            return matchesPattern(idCard, regex);
        }
        return false;
    }

    /**
     * 校验 年龄
     */
    public static boolean isAdult(String idNumber) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        // Characters 6 to 9 are read as the birth year and 10 to 13 as month and day; the input
        // needs at least 14 characters with a numeric year, or substring or parseInt throws.
        int birthYear = Integer.parseInt(idNumber.substring(6, 10));//截取身份证号中的出生年份
        LogUtil.e(TAG, "出身年" + birthYear);
        String dateStr = String.valueOf(birthYear + 18);
        // Birth year Y gives year Y+18 followed by the same month and day, parsed as yyyyMMdd.
        String time = dateStr + idNumber.substring(10, 14);//这就是该用户成年的日期
        try {
            Date date = simpleDateFormat.parse(time);
            LogUtil.e(TAG, "该用户成年的日期：" + date.toString());    //打印该用户成年的时间日期
            Date now = new Date();
            // The user counts as adult only after the start of that day; an unparsable date
            // returns false.
            return now.after(date);   //判断该用户是否成年
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 判断网络连接
     */
    public static final boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr != null) {
            NetworkInfo[] info = mgr.getAllNetworkInfo();
            if (info != null) {
                // True as soon as any network reports CONNECTED; no manager, no network list or
                // none connected gives false.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        LogUtil.i(TAG, "有可用网络");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyToClipboard(String copiedText, Context mContext) {
        // API 11 and above use the ClipData clipboard, where failures are ignored; older releases
        // fall back to the text-only clipboard service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {    //如果是11以上用自带的剪切板
            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            try {
                ClipData clipData = ClipData.newPlainText("label", copiedText);
                cmb.setPrimaryClip(clipData);
            } catch (Exception e) {
                // ignore
            }
        } else {        //否则用低版本系统剪切板
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(copiedText);
        }
    }


    public static SpannableStringBuilder
    colorSpan(String string, int color, int start, int end) {
        SpannableStringBuilder styledStr = new SpannableStringBuilder(string);
        // start is inclusive and end exclusive, and an out-of-range pair makes setSpan throw;
        // EXCLUSIVE_EXCLUSIVE leaves text later inserted at either edge unstyled.
        styledStr.setSpan(new ForegroundColorSpan(color),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledStr;
    }

    public static SpannableStringBuilder
    sizeSpan(String string, int size, int start, int end) {
        SpannableStringBuilder styledStr = new SpannableStringBuilder(string);
        // Same range rules as colorSpan; size is in pixels because AbsoluteSizeSpan is built
        // without the dip flag.
        styledStr.setSpan(new AbsoluteSizeSpan(size),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledStr;
    }

    public static final boolean installApk(Context ctx, File file) {
        // Returns true once the installer intent is started; a missing path or a directory shows a
        // toast and returns false.
        if (file.exists() && file.isFile()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            ctx.startActivity(intent);
            return true ;
        } else {
            Toast.makeText(ctx, PaySdkManager.getStringByName("af_app_not_find"), Toast.LENGTH_SHORT).show();
            return  false;
        }
    }
    /**
     * 打开网页
     */
    public static final void openUrl(Context ctx, String url) {
        // Any failure, including no app able to view the URL, is caught and reported with a toast.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ctx, PaySdkManager.getStringByName("af_app_not_find_browser"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads a length-prefixed string stored at the very end of the APK file; files under 1024
     * bytes or any read error give an empty string.
     */
    public static String readApkChannel(Activity ac) {
        try {
            String apkPath = ac.getPackageCodePath();
            RandomAccessFile raf = new RandomAccessFile(apkPath, "r");

            int fileSize = (int) raf.length();
            if (fileSize < 1024) {
                return "";
            }

            raf.seek(fileSize - 1024);

            byte[] buffer = new byte[1024];
            raf.read(buffer, 0, buffer.length);
            raf.close();

            int startIndex = buffer.length;

            // Scans the last 1024 bytes backwards: at step i the two bytes just before the last
            // i-1 bytes are read as a length, low byte first, and a length equal to i-1 means the
            // string fills exactly those trailing bytes. Example: a file ending in 5, 0 and five
            // more bytes matches at i = 6 and returns those five bytes.
            for( int i =1;i<1023;i++){
                startIndex--;
                int tSize = buffer[startIndex - 1] + (buffer[startIndex] * 256);
                if (i == tSize + 1){
                    return new String(buffer, startIndex + 1, tSize);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isExternalStorageMounted(){
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String buildWorkTimeMessage(String workTime) {
        return PaySdkManager.getStringByName("af_msg_pay") +
                workTime +
                PaySdkManager.getStringByName("af_msg_work_time");
    }


    public static boolean isAppOnForeground(Context context, String activityName) {
        LogUtil.e(TAG, "in isAppOnForeground() activityName is " + activityName);
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Only the top task is queried, and its top activity's full class name must equal
        // activityName exactly.
        List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
        if (runningTasks.size() > 0) {
            String topActivity = runningTasks.get(0).topActivity.getClassName();
            LogUtil.e(TAG, "topActivity is " + topActivity);
            if (activityName.equals(topActivity)) {
                return true;
            }
        }
        return false;
    }

    public static void setDialogWidth(Context ctx, Dialog customDialog) {
        Window window = customDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The window width is fixed at 287 dp converted to pixels, while the other attributes are
        // kept.
        wl.width = DensityUtil.dpToPx(ctx, 287.0F);
        window.setAttributes(wl);
    }

    /**
     * 通过判断 NoticeId 是否相同， 来确定 Notice 是否更新过
     */
    public static boolean  shouldShowNotice(Context ctx, String noticeId) {
        // noticeId has the form id,number,count, and the stored value keeps the same form with the
        // count of showings left. A notice shows when nothing is stored or when id or number
        // differ, saving the count one lower; otherwise it shows only while the stored count is
        // above 0, again decrementing. Example: "7,3,2" with nothing saved stores "7,3,1" and
        // returns true, the next call stores "7,3,0" and returns true, and later calls return
        // false.
        SharedPreferences pre = ctx.getSharedPreferences("notice", Context.MODE_PRIVATE);
        String saved = pre.getString("notice_id", "");
        LogUtil.e(TAG, "get:notice_id:" + saved);
        String[] parts = noticeId.split(",");
        String type = "0";
        String number = "";
        String id = "";
        // Any other number of parts leaves id and number empty and the count at 0.
        if (parts.length == 3) {
            id = parts[0];
            number = parts[1];
            type = parts[2];
        }

        if (TextUtils.isEmpty(saved)) {
            // Integer.valueOf throws NumberFormatException when the count part is not an integer.
            id = id + "," + number + "," + (Integer.valueOf(type) - 1);
            LogUtil.e(TAG, "put:notice_id:" + id);
            saveNoticeId(ctx, id);
            return true;
        }

        String[] savedParts = saved.split(",");
        String savedType = "0";
        String savedNumber = "";
        String savedId = "";
        if (savedParts.length == 3) {
            savedId = savedParts[0];
            savedNumber = savedParts[1];
            savedType = savedParts[2];
        }
        if (!savedId.equals(id) || !number.equals(savedNumber)) {
            id = id + "," + number + "," + (Integer.valueOf(type) - 1);
            LogUtil.e(TAG, "put1:notice_id:" + id);
            saveNoticeId(ctx, id);
            return true;
        } else if (savedId.equals(id) &&
                number.equals(savedNumber)) {
            // 剩余次数用完(0 或更少)后不再展示
            if (Integer.valueOf(savedType) > 0) {
                id = id + "," + number + "," + (Integer.valueOf(savedType) - 1);
                LogUtil.e(TAG, "put2:notice_id:" + id);
                saveNoticeId(ctx, id);
                return true;
            }
        }
        return false;
    }

    public static void saveNoticeId(Context ctx, String noticeId) {
        ctx.getSharedPreferences("notice", Context.MODE_PRIVATE)
                .edit().putString("notice_id", noticeId).commit();
    }

    public static String getInputCodeMessage() {
        return PaySdkManager.getStringByName("af_msg_input_code");
    }

    public static boolean isEmptyJson(String data) {
        if (TextUtils.isEmpty(data)) return true;
        // Only the exact strings "{}" and "[]" count; any whitespace in or around them makes the
        // data non-empty.
        return data.equals("{}") || data.equals("[]");
    }

    public static String currentDate(){
        Date timestamp = new Date();
        String  date = DateFormat.getDateInstance(DateFormat.SHORT).format(timestamp);
        LogUtil.e(TAG,"当前的日期："+date);
        return date;
    }
    /**
     * 判断Activity是否仍然有效
     *
     * @return true:未结束
     */
    public static boolean isActivityAlive(Context context) {
        // context must be an Activity or null, since any other Context makes the cast throw.
        if(context == null || ((Activity)context).isFinishing()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 保留用户姓名的首字，其余字符用 * 代替
     */
    public static String maskName(String name){
        if(TextUtils.isEmpty(name)){
            return "";
        }
        String regExp = "[^x00-xff]|\\w";
        // The first character is kept as is, and every later character matching the pattern
        // becomes '*'; empty or null input gives "".
        String lastStr = name.substring(1).replaceAll(regExp, "*");
        return name.charAt(0) + lastStr;
    }

    /**
     * 隐藏用户身份证号 前三后四 用*代替剩余数字
     */
    public static String maskIdNumber(String content){
       if(TextUtils.isEmpty(content)){
           return null;
       }
       // A word character is masked only when three word characters precede it and four follow, so
       // "123456789" becomes "123**6789"; empty or null input returns null, not "".
       String regExp = "(?<=\\w{3})\\w(?=\\w{4})";

        return replacePattern(content,regExp);
    }


    private static String replacePattern(String source, String regex) {
        return source.replaceAll(regex, "*");
    }

    /**
     * 隐藏字符串的最后3位
     */
    public static String maskLastThree(String value) {
        if(TextUtils.isEmpty(value)){
            return "";
        }

        // Input of three characters or fewer gives "" rather than stars; "abcdef" becomes
        // "abc***".
        if(value.length() <= 3){
            return "";
        }

        int newLen = value.length() - 3;

       return  value.substring(0,newLen)+"***";
    }
}
