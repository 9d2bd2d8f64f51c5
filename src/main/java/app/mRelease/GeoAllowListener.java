/*
 * Click handler that answers the geolocation prompt it was built with by granting access through
 * respond(true).
 */
package app.mRelease;

import android.view.View;

class GeoAllowListener implements View.OnClickListener {
    final GeolocationPermissionsPrompt prompt;

    GeoAllowListener(GeolocationPermissionsPrompt prompt) {
        this.prompt = prompt;
    }

    public void onClick(View view) {
        this.prompt.respond(true);
    }
}
