/*
 * Click handler that answers the geolocation prompt it was built with by refusing access through
 * respond(false).
 */
package app.mRelease;

import android.view.View;

class GeoDenyListener implements View.OnClickListener {
    final GeolocationPermissionsPrompt prompt;

    GeoDenyListener(GeolocationPermissionsPrompt prompt) {
        this.prompt = prompt;
    }

    public void onClick(View view) {
        this.prompt.respond(false);
    }
}
