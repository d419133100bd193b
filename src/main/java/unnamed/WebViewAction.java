/*
 * Runnable that acts on a WebView according to its opcode: 0 passes the view to
 * com.applovin.impl.adview.a.d, and any other value destroys it.
 */
package unnamed;

import android.webkit.WebView;

public final class WebViewAction implements Runnable {
    public final byte opcode;
    public final WebView webView;

    public WebViewAction(WebView webView, byte opcode) {
        this.opcode = opcode;
        this.webView = webView;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0:
                com.applovin.impl.adview.a.d(this.webView);
                return;
            default:
                // Once destroyed, the WebView must not be used again.
                this.webView.destroy();
                return;
        }
    }
}
