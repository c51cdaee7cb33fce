/*
 * ResourceErrorMessages with error code 44 mapped to the confirmation try-again string.
 */
package unnamed;

import android.content.res.Resources;

class ConfirmationStrings extends ResourceErrorMessages {
    ConfirmationStrings(Resources resources) {
        super(resources);
        this.errorCodeMap.put(
                44,
                R.string.dgts__try_again_confirmation);
    }
}
