// Helper of the AMap and Google Play services replacements used by this project's build: the places of places.txt
// (next to this class), keyword / city / distance search over them, the device position setting and main-thread
// delivery of results.
package sdkstub;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class PlaceData {
    private static final double EARTH_RADIUS = 6371000;
    private static List<PlaceData> sAll;

    public final String id, name, address, district, city, province, cityCode, alias;
    public final double lat, lng;

    private PlaceData(String[] f) {
        id = f[0];
        name = f[1];
        address = f[2];
        district = f[3];
        city = f[4];
        province = f[5];
        cityCode = f[6];
        lat = Double.parseDouble(f[7]);
        lng = Double.parseDouble(f[8]);
        alias = f[9];
    }

    public static synchronized List<PlaceData> all() {
        if (sAll == null) {
            List<PlaceData> list = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    PlaceData.class.getResourceAsStream("places.txt"), "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        list.add(new PlaceData(line.split("\\|", -1)));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sAll = Collections.unmodifiableList(list);
        }
        return sAll;
    }

    /**
     * Places whose name, address, district, city or alias contain the keyword (case-insensitive; any place when the
     * keyword is empty), in the given city (name, alias or city code) when one is given, and within radius metres of
     * the center when a center and a positive radius are given. Nearest first when a center is given.
     */
    public static List<PlaceData> search(String keyword, String city, final double[] center, double radius) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<PlaceData> found = new ArrayList<>();
        for (PlaceData p : all()) {
            String text = (p.name + "\n" + p.address + "\n" + p.district + "\n" + p.city + "\n" + p.alias).toLowerCase(Locale.ROOT);
            if ((k.isEmpty() || text.contains(k))
                    && (city == null || city.trim().isEmpty() || p.inCity(city))
                    && (center == null || radius <= 0 || p.distanceTo(center[0], center[1]) <= radius)) {
                found.add(p);
            }
        }
        if (center != null) {
            Collections.sort(found, (a, b) -> Double.compare(a.distanceTo(center[0], center[1]), b.distanceTo(center[0], center[1])));
        }
        return found;
    }

    public static PlaceData nearest(double lat, double lng) {
        return search(null, null, new double[]{lat, lng}, 0).get(0);
    }

    public boolean inCity(String c) {
        String n = norm(c);
        return n.equals(norm(city)) || n.equals(norm(alias)) || n.equals(cityCode);
    }

    private static String norm(String s) {
        s = s.trim().toLowerCase(Locale.ROOT);
        return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
    }

    /** Great-circle distance in metres. */
    public double distanceTo(double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng) / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    /** The device position {lat, lng} from the system property pongladder.location ("lat,lng"). */
    public static double[] devicePosition() {
        String[] v = System.getProperty("pongladder.location", "31.2304,121.4737").split(",");
        return new double[]{Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim())};
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
