/*
 * Ignores the context, from which ARouter takes the APK's dex paths, and scans every class-path
 * root that holds the package instead.
 */
package com.ixriza.host;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Robolectric shadow of ARouter's ClassUtils. On a device ARouter lists the classes of the APK's
 * dex files to find its generated route tables; under Robolectric there are no dex files, so this
 * lists the compiled classes of the package found on the class path (directories and jars) instead,
 * and the real ARouter loads the real tables. Named in robolectric.properties.
 */
@Implements(ClassUtils.class)
public class ShadowClassUtils {

    /** The names of the classes in the package and its sub-packages, as the real method returns them. */
    @Implementation
    protected static Set<String> getFileNameByPackageName(Context context, String packageName) throws IOException {
        Set<String> classNames = new HashSet<>();
        String path = packageName.replace('.', '/');
        ClassLoader loader = ShadowClassUtils.class.getClassLoader();
        Enumeration<URL> roots = loader.getResources(path);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                try {
                    listDirectory(new File(root.toURI()), packageName, classNames);
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
            } else if ("jar".equals(root.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) root.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    listJar(jar, path, classNames);
                }
            }
        }
        return classNames;
    }

    private static void listDirectory(File directory, String packageName, Set<String> classNames) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                listDirectory(file, packageName + "." + name, classNames);
            } else if (name.endsWith(".class")) {
                classNames.add(packageName + "." + name.substring(0, name.length() - ".class".length()));
            }
        }
    }

    private static void listJar(JarFile jar, String path, Set<String> classNames) {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            // The "/" after the path leaves out sibling packages whose names merely begin with it,
            // which ARouter's plain class-name prefix match takes in.
            if (name.startsWith(path + "/") && name.endsWith(".class")) {
                classNames.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
            }
        }
    }
}
