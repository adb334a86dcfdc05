/* Stand-in for androidx.core's FileProvider: the content URI of a file under a root that the
 * provider's paths resource (meta-data android.support.FILE_PROVIDER_PATHS) declares. */
package androidx.core.content;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Environment;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) throw new IllegalArgumentException("No provider for " + authority);
        try (XmlResourceParser paths = info.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS")) {
            if (paths == null) throw new IllegalArgumentException("No paths for " + authority);
            String path = file.getCanonicalPath();
            while (paths.next() != XmlPullParser.END_DOCUMENT) {
                if (paths.getEventType() != XmlPullParser.START_TAG) continue;
                String tag = paths.getName();
                // Only cache-path, files-path and external-path roots are recognized here;
                // androidx's FileProvider also knows root-path and the external files, cache and
                // media roots.
                File base = tag.equals("cache-path") ? context.getCacheDir()
                        : tag.equals("files-path") ? context.getFilesDir()
                        : tag.equals("external-path") ? Environment.getExternalStorageDirectory() : null;
                if (base == null) continue;
                String sub = paths.getAttributeValue(null, "path");
                String root = new File(base, sub == null ? "" : sub).getCanonicalPath();
                // The first declared root holding the file wins here, whereas androidx's
                // FileProvider picks the most specific matching root.
                if (path.startsWith(root + "/")) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .encodedPath(Uri.encode(paths.getAttributeValue(null, "name")) + "/"
                                    + Uri.encode(path.substring(root.length() + 1), "/"))
                            .build();
                }
            }
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the paths of " + authority, e);
        }
        throw new IllegalArgumentException("No root of " + authority + " holds " + file);
    }
}
