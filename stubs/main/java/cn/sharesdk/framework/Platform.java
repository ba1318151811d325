/* Stand-in for the ShareSDK share service (not served by any registry): a share target that hands the
   content to its installed client app with an ACTION_SEND intent and reports back on the main looper. */
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.FileUriExposedException;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.function.Consumer;

public class Platform {
  public static final int ACTION_SHARE = 9;

  private final Context context;
  private final String name;
  private final String pkg;
  private final HashMap<String, Object> devInfo;
  private PlatformActionListener listener;
  private boolean ssoSetting;

  Platform(Context context, String name, String pkg, HashMap<String, Object> devInfo) {
    this.context = context;
    this.name = name;
    this.pkg = pkg;
    this.devInfo = devInfo;
  }

  public String getName() { return name; }

  public void setPlatformActionListener(PlatformActionListener l) { listener = l; }

  /**
   * The flag is only stored and nothing here reads it, whereas in ShareSDK SSOSetting(true) turns
   * off signing in through the client app.
   */
  public void SSOSetting(boolean value) { ssoSetting = value; }

  public boolean isClientValid() { return clientPackage() != null; }

  /** Package of the installed client, or null when it is not installed. */
  private String clientPackage() {
    PackageManager pm = context.getPackageManager();
    if (pkg == null) {
      ResolveInfo ri = pm.resolveActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), 0);
      return ri == null || ri.activityInfo == null ? null : ri.activityInfo.packageName;
    }
    try {
      pm.getPackageInfo(pkg, 0);
      return pkg;
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  /**
   * This sends a plain ACTION_SEND intent to the client app, and shareType and extInfo do not
   * shape it. It reports onComplete once the activity starts and never calls onCancel, whereas
   * ShareSDK shares through each platform's own SDK and reports the result the client returns.
   */
  public void share(ShareParams sp) {
    Object enable = devInfo.get("Enable");
    String target = clientPackage();
    if ((enable != null && !Boolean.parseBoolean(String.valueOf(enable))) || target == null) {
      fail(new Throwable("client not installed"));
      return;
    }
    StringBuilder text = new StringBuilder();
    String image = sp.getImagePath() != null && new File(sp.getImagePath()).isFile() ? sp.getImagePath() : null;
    String url = sp.getUrl() != null && !sp.getUrl().equals(sp.getTitleUrl()) ? sp.getUrl() : null;
    for (String part : new String[] {sp.getTitle(), sp.getText(), sp.getTitleUrl(), url,
        image == null ? sp.getImageUrl() : null}) {
      if (part != null && !part.isEmpty()) text.append(text.length() > 0 ? "\n" : "").append(part);
    }
    Intent intent = new Intent(Intent.ACTION_SEND).setPackage(target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra(Intent.EXTRA_TEXT, text.toString());
    if (sp.getTitle() != null) intent.putExtra(Intent.EXTRA_SUBJECT, sp.getTitle());
    if (image != null) {
      intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image)));
    } else {
      intent.setType("text/plain");
    }
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException | FileUriExposedException e) {
      fail(e);
      return;
    }
    HashMap<String, Object> res = new HashMap<>();
    res.put("package", target);
    res.put("text", text.toString());
    if (sp.getTitle() != null) res.put("title", sp.getTitle());
    if (image != null) res.put("imagePath", image);
    res.put("shareType", sp.getShareType());
    post(l -> l.onComplete(this, ACTION_SHARE, res));
  }

  private void fail(Throwable t) {
    post(l -> l.onError(this, ACTION_SHARE, t));
  }

  /** Calls the current listener (if any) later on the main looper, as the real service answers asynchronously. */
  private void post(Consumer<PlatformActionListener> call) {
    PlatformActionListener l = listener;
    if (l != null) new Handler(Looper.getMainLooper()).post(() -> call.accept(l));
  }

  @Override
  public String toString() { return name; }

  /** Content to share; plain values with getters. */
  public static class ShareParams {
    private String title, text, titleUrl, extInfo, imageUrl, imagePath, url;
    private int shareType;

    public void setTitle(String v) { title = v; }
    public void setText(String v) { text = v; }
    public void setTitleUrl(String v) { titleUrl = v; }
    public void setExtInfo(String v) { extInfo = v; }
    public void setImageUrl(String v) { imageUrl = v; }
    public void setImagePath(String v) { imagePath = v; }
    public void setUrl(String v) { url = v; }
    public void setShareType(int v) { shareType = v; }

    public String getTitle() { return title; }
    public String getText() { return text; }
    public String getTitleUrl() { return titleUrl; }
    public String getExtInfo() { return extInfo; }
    public String getImageUrl() { return imageUrl; }
    public String getImagePath() { return imagePath; }
    public String getUrl() { return url; }
    public int getShareType() { return shareType; }
  }
}
