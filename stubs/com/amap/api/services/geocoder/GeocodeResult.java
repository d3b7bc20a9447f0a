// Stand-in for AMap's geocoder (com.amap.api.services), whose web service can't be reached from here: a forward-geocoding answer (the app asks for none).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
