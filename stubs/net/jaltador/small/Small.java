/*
 * Stand-in for the bundle framework that hosts this SDK (not the real framework): a small working
 * replacement. setUp loads the bundles of one folder, each PACKAGE.apk, with their resources put on
 * the application's assets. The folder's bundle.json is the manifest,
 * {"bundles": [{"pkg": ..., "versionCode": ...}]}; a bundle that it does not list is at version 1.
 */
package net.jaltador.small;

import android.content.Context;
import android.content.res.AssetManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class Small {
    private static File dir;
    private static final Map<String, Bundle> bundles = new HashMap<>();

    private Small() {
    }

    public static void setUp(Context context, File bundleDir) throws Exception {
        dir = bundleDir;
        bundles.clear();
        AssetManager assets = context.getApplicationContext().getAssets();
        for (File file : bundleDir.listFiles((d, name) -> name.endsWith(".apk"))) {
            String pkg = file.getName().substring(0, file.getName().length() - 4);
            bundles.put(pkg, new Bundle(file));
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, file.getPath());
        }
    }

    public static Map<String, Integer> getBundleVersions() throws Exception {
        Map<String, Integer> versions = new HashMap<>();
        for (String pkg : bundles.keySet()) {
            versions.put(pkg, 1);
        }
        File manifest = new File(dir, "bundle.json");
        if (manifest.exists()) {
            JSONArray listed = new JSONObject(new String(Files.readAllBytes(manifest.toPath()),
                    StandardCharsets.UTF_8)).optJSONArray("bundles");
            for (int i = 0; listed != null && i < listed.length(); i++) {
                versions.put(listed.getJSONObject(i).getString("pkg"), listed.getJSONObject(i).getInt("versionCode"));
            }
        }
        return versions;
    }

    public static Bundle getBundle(String pkg) {
        return bundles.get(pkg);
    }

    /** Keeps the new manifest, which the next start reads. */
    public static boolean updateManifest(JSONObject manifest, boolean force) {
        try (FileOutputStream out = new FileOutputStream(new File(dir, "bundle.json"))) {
            out.write(manifest.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
