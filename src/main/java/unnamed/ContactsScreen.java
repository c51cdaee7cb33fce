/*
 * Shows the contacts-upload prompt in a given activity: init sets the layout, then binds the two
 * buttons and fills the prompt with the app's label. Okay hands the activity to a ContactsUploader
 * and closes it; Not now only closes it. Without an uploader argument, ServiceContactsUploader is
 * used.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ContactsScreen implements Initializable {
    final Activity activity;
    final ContactsUploader uploader;

    public ContactsScreen(Activity activity) {
        this(activity, new ServiceContactsUploader());
    }

    public ContactsScreen(Activity activity, ContactsUploader uploader) {
        this.activity = activity;
        this.uploader = uploader;
    }

    @Override
    public void init() {
        // The layout must be set first, or the findViewById calls in bindViews return null.
        inflateLayout();
        bindViews();
    }

    protected void inflateLayout() {
        activity.setContentView(R.layout.dgts__activity_contacts);
    }

    protected void bindViews() {
        final Button notNow = (Button) activity.findViewById(R.id.dgts__not_now);
        final Button okay = (Button) activity.findViewById(R.id.dgts__okay);
        final TextView textView = (TextView) activity.findViewById(R.id.dgts__upload_contacts);

        setNotNowListener(notNow);
        setOkayListener(okay);
        setUploadText(textView);
    }

    protected void setUploadText(TextView textView) {
        textView.setText(getUploadText());
    }

    /**
     * Loads the application's label through the package manager and converts it to a String.
     */
    protected String getApplicationName() {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    protected String getUploadText() {
        return activity.getString(R.string.dgts__upload_contacts, getApplicationName());
    }

    protected void setNotNowListener(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    protected void setOkayListener(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called before finish, with this activity as the uploader's Context.
                uploader.upload(activity);
                activity.finish();
            }
        });
    }
}
