/*
 * Builds and launches share intents for SMS, email, the clipboard and named apps, using a
 * ShareBean's title, description, link and optional image. getShare picks the bean, getText joins
 * the description and link, and start launches the intent without letting a failure escape.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.torvavel.vpn.ui.MyApplication;
import com.torvavel.vpn.ui.ShareActivity;
import com.torvavel.vpn.ui.bean.ShareBean;

import java.io.File;

/**
 * ShareActivity's share actions. The text is the description and link of the ShareBean of the
 * action's type in MyApplication.shareList, or of MyApplication.currentShare when the screen was
 * opened from FreePremiumActivity. With no such bean the action does nothing.
 */
public class ShareHelper {
    private final Activity activity;
    private final String fromKey;

    public ShareHelper(Activity activity, String fromKey) {
        this.activity = activity;
        this.fromKey = fromKey;
    }

    ShareBean getShare(String type) {
        // From the free premium screen, the current share is used for every type, even when it is
        // null.
        if (ShareActivity.FROM_FREE_PREMIUM.equals(fromKey)) {
            return MyApplication.currentShare;
        }
        if (MyApplication.shareList != null) {
            for (ShareBean bean : MyApplication.shareList) {
                // The first bean whose type matches wins; because the call is type.equals, a bean
                // with a null type never matches.
                if (type.equals(bean.getType())) {
                    return bean;
                }
            }
        }
        return null;
    }

    String getText(ShareBean bean) {
        // E.g. description A with link B gives "A B"; with a null or empty link, just "A".
        return bean.getUrl() == null || bean.getUrl().length() == 0 ? bean.getDesc() : bean.getDesc() + " " + bean.getUrl();
    }

    public void shareSms(String phone) {
        ShareBean bean = getShare(ShareActivity.TYPE_SMS);
        if (bean == null) return;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", getText(bean));
        start(intent);
    }

    public void shareFacebook() {
        send(ShareActivity.TYPE_FACEBOOK, "com.facebook.katana");
    }

    /**
     * Attaches the thumbnail that HttpUtils.downloadImage stored, when it is there.
     */
    public void shareTwitter() {
        send(ShareActivity.TYPE_TWITTER, "com.twitter.android");
    }

    public void openWhatsapp() {
        send(ShareActivity.TYPE_WHATSAPP, "com.whatsapp");
    }

    public void shareEmail() {
        ShareBean bean = getShare(ShareActivity.TYPE_EMAIL);
        if (bean == null) return;
        // A bare mailto URI leaves the address blank and limits the choice to email apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, bean.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, getText(bean));
        start(intent);
    }

    public void shareCopy() {
        ShareBean bean = getShare(ShareActivity.TYPE_COPY);
        if (bean == null) return;
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The bean's title becomes the clip label, and the clip text is the same text the other
        // actions send.
        clipboard.setPrimaryClip(ClipData.newPlainText(bean.getTitle(), getText(bean)));
    }

    public boolean isAppInstalled(Context context, String pkg) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which is read as
            // not installed.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends the text to the given app when it is installed, else through the system chooser.
     */
    void send(String type, String pkg) {
        ShareBean bean = getShare(type);
        if (bean == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, bean.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, getText(bean));
        // The image is looked up by name in FileUtils' images folder; no name, or no such file,
        // leaves a text-only share.
        File image = bean.getImageName() == null ? null : new File(FileUtils.getImagesDir(), bean.getImageName());
        if (image != null && image.exists()) {
            // With an image, the MIME type switches to image while the subject and text extras
            // stay.
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        }
        if (isAppInstalled(activity, pkg)) {
            // Targeting the package skips the chooser; otherwise the chooser is titled with the
            // bean's title.
            intent.setPackage(pkg);
            start(intent);
        } else {
            start(Intent.createChooser(intent, bean.getTitle()));
        }
    }

    void start(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
