/*
 * Produces stable device identifiers (a hashed device id, a MAC-like id and an IMEI-like id) that
 * survive app data being cleared. Each public getter looks first in the "rs_sdk_config"
 * preferences, then in a CipherUtils-encrypted file under the external storage folder, then at a
 * live source. Whatever it finds is cleaned and written back to both stores. The file names depend
 * on Build.MANUFACTURER, so one folder can hold one set of files per manufacturer string. File
 * access does nothing, or returns null, when external storage is not mounted.
 */
package com.solrotra.sdk.oversea.na.framework.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.DeviceUtils;
import com.solrotra.sdk.library.utils.EncryptUtils;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.PhoneUtils;
import com.solrotra.sdk.oversea.na.framework.model.sp.SPHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Random;

public class SDKDeviceUtils {

    /**
     * Subfolder of the external storage root that holds all the encrypted id files (see
     * getStorageDir).
     */
    private static final String FOLDER_NAME = "rastar";
    /**
     * The same constant is used by writeEncryptedFile and readEncryptedFile, so both sides must
     * keep using one key for a saved value to read back.
     */
    private static final String CIPHER_KEY = "bcIthxoPrQU2Vka";
    /**
     * Appended to the raw id before hashing in buildAdDeviceId; changing it changes newly built
     * device ids but not ones already cached in preferences or files.
     */
    private static final String ID_SALT = "3Uek3uNP";

    private SDKDeviceUtils() {
        throw new IllegalStateException("You can't instance me");
    }

    /**
     * Prefers the "ad_id" preference and falls back to getPhoneIMEI with caching. That fallback
     * can itself end in a random getUniqueID value, so the result is only stable because
     * getSDKDeviceId persists it.
     */
    private static String buildAdDeviceId(Context context) {
        String adId = new SPHelper(context, "rs_sdk_config").getString("ad_id", "");
        if (TextUtils.isEmpty(adId)) {
            adId = getPhoneIMEI(context,false);
        }
        return EncryptUtils.encryptMD5ToString(adId + ID_SALT).toLowerCase();
    }

    /**
     * Also serves as the file-name base for every stored id, so a blank manufacturer still maps to
     * one fixed name.
     */
    private static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        return TextUtils.isEmpty(manufacturer) ? "Device" : manufacturer;
    }

    private static void saveDeviceId(String deviceId) {
        writeEncryptedFile(getManufacturer(), deviceId);
    }

    private static void saveImei(String imei) {
        writeEncryptedFile(getImeiFileName(), imei);
    }

    private static String readDeviceId() {
        return readEncryptedFile(getManufacturer());
    }

    private static String readImei() {
        return readEncryptedFile(getImeiFileName());
    }

    private static String readMac() {
        return readEncryptedFile(getMacFileName());
    }

    /**
     * Lookup order is preference "rs_mac", then the encrypted "<manufacturer>_Mac" file, then the
     * system MAC if CommonUtil accepts it. If all three give nothing, a random getUniqueID value
     * is returned and not written anywhere.
     */
    public static String getMacAddress(Context context) {
        SPHelper spHelper = new SPHelper(context, "rs_sdk_config");
        String mac = spHelper.getString("rs_mac");
        if (TextUtils.isEmpty(mac)) {
            mac = readMac();
        } else {
            // Strips every non-word character, e.g. "AA:BB:CC:00:11:22" becomes "AABBCC001122", so
            // cached values are stored in one compact form.
            mac = mac.replaceAll("[^\\w]", "");
            spHelper.put("rs_mac", mac);
        }

        if (TextUtils.isEmpty(mac)) {
            String sysMac = null;

            try {
                // Any exception from the system query is swallowed, which leaves sysMac null and
                // sends the flow to the random fallback.
                String systemMac = DeviceUtils.getMacAddress(context);
                if (CommonUtil.isValidMac(systemMac)) {
                    sysMac = systemMac;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mac = sysMac;
        } else {
            mac = mac.replaceAll("[^\\w]", "");
            spHelper.put("rs_mac", mac);
            saveMac(mac);
        }

        if (TextUtils.isEmpty(mac)) {
            // This fallback is not saved, so later calls repeat the whole lookup and can return a
            // different value.
            mac = getUniqueID();
        } else {
            mac = mac.replaceAll("[^\\w]", "");
            spHelper.put("rs_mac", mac);
            saveMac(mac);
        }

        return mac;
    }

    /**
     * @param onlyTrulyIMEI 是否只返回真实IMEI，若改参数为true，则永远不使用缓存，直接使用系统接口进行获取
     * @return 返回IMEI
     */
    public static String getPhoneIMEI(Context context, boolean onlyTrulyIMEI) {
        // Bypasses preferences, files and CommonUtil validation, and returns whatever PhoneUtils
        // reports, possibly empty.
        if (onlyTrulyIMEI) {
            return PhoneUtils.getIMEI(context);
        }
        SPHelper spHelper = new SPHelper(context, "rs_sdk_config");
        String imei = spHelper.getString("rs_imei");
        if (TextUtils.isEmpty(imei)) {
            imei = readImei();
        } else {
            imei = imei.replaceAll("[^\\w]", "");
            spHelper.put("rs_imei", imei);
        }

        if (TextUtils.isEmpty(imei)) {
            // A live IMEI is kept only if CommonUtil.isValidIMEI accepts it; a rejected value
            // becomes null so the random fallback applies.
            imei = PhoneUtils.getIMEI(context);
            if (!CommonUtil.isValidIMEI(imei)) {
                imei = null;
            }
        } else {
            imei = imei.replaceAll("[^\\w]", "");
            spHelper.put("rs_imei", imei);
            saveImei(imei);
        }

        if (TextUtils.isEmpty(imei)) {
            // As in getMacAddress, the random id is returned without being written to preferences
            // or the file.
            imei = getUniqueID();
        } else {
            imei = imei.replaceAll("[^\\w]", "");
            spHelper.put("rs_imei", imei);
            saveImei(imei);
        }

        return imei;
    }

    /**
     * Checks the "dev" preference first, then the manufacturer-named file, copying a file hit back
     * into preferences. Only when both are empty is a new id built, and it is then written to both
     * stores so later calls return the same string.
     */
    public static String getSDKDeviceId(Context context) {
        SPHelper spHelper = new SPHelper(context, "rs_sdk_config");
        String deviceId = spHelper.getString("dev");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = readDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                spHelper.put("dev", deviceId);
            }
        }

        if (TextUtils.isEmpty(deviceId)) {
            // Example: ad_id "abc" gives md5("abc" + ID_SALT) as lowercase text from EncryptUtils;
            // the same input always gives the same id.
            deviceId = buildAdDeviceId(context);
            saveDeviceId(deviceId);
            spHelper.put("dev", deviceId);
            return deviceId;
        } else {
            return deviceId;
        }
    }

    public static String getUniqueID() {
        // The seconds count, the nano counter and both randoms are each truncated to 32 bits, so
        // the 16 bytes are four big-endian ints laid side by side.
        int time = (int) (System.currentTimeMillis() / 1000L);
        int uniTime = (int) System.nanoTime();
        int machineId = (new Random()).nextInt();
        int rand = (new Random()).nextInt();
        byte[] bytesA = intToBytes(time);
        byte[] bytesB = intToBytes(uniTime);
        byte[] bytesC = intToBytes(machineId);
        byte[] bytesD = intToBytes(rand);
        byte[] bytesResult = new byte[16];
        // Byte order in the result is time, nano counter, then the two random ints, at offsets 0,
        // 4, 8 and 12.
        System.arraycopy(bytesA, 0, bytesResult, 0, 4);
        System.arraycopy(bytesB, 0, bytesResult, 4, 4);
        System.arraycopy(bytesC, 0, bytesResult, 8, 4);
        System.arraycopy(bytesD, 0, bytesResult, 12, 4);
        return ByteHexEncoder.encode(bytesResult);
    }

    private static String getExternalStorageDir() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);

        try {
            if (!file.exists() || file.isDirectory()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file.getAbsolutePath();
    }

    private static String getImeiFileName() {
        return getManufacturer() + "_Imei";
    }

    private static String getMacFileName() {
        return getManufacturer() + "_Mac";
    }

    private static void saveMac(String mac) {
        writeEncryptedFile(getMacFileName(), mac);
    }

    /**
     * Returns null when the file cannot be read, when it is empty, or when nothing was read;
     * otherwise it returns whatever CipherUtils.decrypt gives for the text.
     */
    private static String readEncryptedFile(String fileName) {
        // Returns null when external storage is not mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        } else {
            File file = getStorageFile(fileName);
            // getStorageFile creates a missing file, so a first-time read finds an empty file and
            // ends in the empty-content null below.
            if (file.canRead()) {
                BufferedReader reader = null;
                // Whatever was read before a failure is still used
                String content = "";

                try {
                    reader = new BufferedReader(new FileReader(file));

                    String line;
                    while((line = reader.readLine()) != null) {
                        // Lines are joined with no separator, so line breaks in the stored text
                        // are dropped before decrypting.
                        content = content + line;
                    }
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (Exception ignored) {
                    }

                }

                // This also covers a read that failed at the first line.
                if (content.equals("")) {
                    return null;
                }
                return CipherUtils.decrypt(content, CIPHER_KEY);
            } else {
                return null;
            }
        }
    }

    private static void writeEncryptedFile(final String fileName, final String content) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File file = getStorageFile(fileName);
                // The false flag truncates the file, so each save fully replaces the previous
                // encrypted value; only IOException is caught and logged.
                try (Writer fileWriter = new FileWriter(file.getAbsolutePath(), false)) {
                    fileWriter.write(CipherUtils.encrypt(content, CIPHER_KEY));
                }
            } catch (IOException ioException) {
                LogUtils.e("No permission to write external storage");
            }
        }

    }

    /**
     * Resolves "<external root>/rastar/<fileName>". An empty name or any failure yields new
     * File(""), which callers treat like any other File.
     */
    private static File getStorageFile(final String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return new File("");
        } else {
            try {
                String fileFullName = getStorageDir() + fileName;
                File file = new File(fileFullName);
                // Creating the file here means even a read call leaves an empty file behind.
                if (!file.exists()) {
                    file.createNewFile();
                }

                return file;
            } catch (Exception e) {
                e.printStackTrace();
                return new File("");
            }
        }
    }

    private static String getStorageDir() {
        // Uses mkdir, not mkdirs, so it relies on getExternalStorageDir having made the root
        // exist.
        File file = new File(getExternalStorageDir() + File.separator + FOLDER_NAME);
        if (!file.exists()) {
            file.mkdir();
        }

        return getExternalStorageDir() + File.separator + FOLDER_NAME + File.separator;
    }

    /**
     * Big-endian split: 0x01020304 gives {1, 2, 3, 4}. For negative values the remainder is still
     * congruent mod 256, so the byte cast keeps the correct low 8 bits.
     */
    private static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[3] = (byte) (value % 256);
        src[2] = (byte) ((value >> 8) % 256);
        src[1] = (byte) ((value >> 16) % 256);
        src[0] = (byte) ((value >> 24) % 256);
        return src;
    }

    private static byte[] writeIntToBytes(byte[] src, int value) {
        if (src.length != 4) {
            return null;
        } else {
            src[3] = (byte) (value % 256);
            src[2] = (byte) ((value >> 8) % 256);
            src[1] = (byte) ((value >> 16) % 256);
            src[0] = (byte) ((value >> 24) % 256);
            return src;
        }
    }
}
