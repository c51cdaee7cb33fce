/*
 * Implements the upload by starting ContactsUploadService through an explicit intent from the
 * given Context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.digits.sdk.android.ContactsUploadService;

class ServiceContactsUploader implements ContactsUploader {

    @Override
    public void upload(Context ctx) {
        ctx.startService(new Intent(ctx, ContactsUploadService.class));
    }

}
