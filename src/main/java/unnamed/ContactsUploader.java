/*
 * One-call upload entry point; ServiceContactsUploader implements it with a service.
 */
package unnamed;

import android.content.Context;

interface ContactsUploader {

    void upload(Context ctx);
}
