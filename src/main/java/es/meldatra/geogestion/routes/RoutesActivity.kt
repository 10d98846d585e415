/*
 * Shows a list of client routes for the current week, fetched from a web service and filtered by
 * priority and visit state. The first location fix from LocationProvider triggers one automatic
 * fetch and then stops updates; the find button fetches again with the current filters. Each
 * response replaces arrRoutes and attaches a new RouteAdapter to the recycler, and every failure
 * path leaves an empty list. The menu sorts the current list in place by name or by distance from
 * currentLocation. When location permission is missing, the provider calls back into showAlert,
 * and a grant restarts the provider.
 */
package es.meldatra.geogestion.routes

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.hypertrack.hyperlog.HyperLog
import es.talbetro.mycompany.R
import es.talbetro.mycompany.databinding.ActivityRoutesBinding
import es.meldatra.geogestion.entity.Route
import es.meldatra.geogestion.location.LocationProvider
import es.meldatra.geogestion.location.NavigationActivity
import es.meldatra.geogestion.utils.Constants
import es.meldatra.geogestion.utils.TypefaceSpan
import es.meldatra.geogestion.utils.Utils
import es.meldatra.geogestion.ws.MySingleton
import org.json.JSONObject
import java.util.Calendar

private const val TAG = "RoutesActivity"

class RoutesActivity : AppCompatActivity(), LocationProvider.Callback,
    AdapterView.OnItemSelectedListener {

    /**
     * Inflated in onCreate before any other callback reads it, so every later binding access
     * relies on onCreate having run first.
     */
    private lateinit var binding : ActivityRoutesBinding

    /**
     * Created in onCreate and force-unwrapped in the lifecycle and callback methods, which all run
     * after onCreate.
     */
    private var mLocationProvider: LocationProvider? = null

    /**
     * Replaced by a fresh list on every response, whether it succeeds or fails; the sort methods
     * reorder whichever list is current in place.
     */
    private var arrRoutes: MutableList<Route> = ArrayList()

    /**
     * Built over the initial empty list but not attached to the recycler until the first response
     * arrives.
     */
    private var routeAdapter = RouteAdapter(arrRoutes)

    /**
     * Starts at 0.0 latitude and longitude, and the code treats a zero coordinate as meaning no
     * fix yet.
     */
    var currentLocation: Location = Location("current")

    /**
     * Holds "1", "2" or "3" for a specific priority, or the localized "all" text; it stays empty
     * until the spinner first reports a selection, and getThirdRoutes skips the filter in both of
     * those last cases.
     */
    private var prioritySelected: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRoutesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val spannabletitle = SpannableString(getString(R.string.routes_predictives))
        // Applies the app's TypefaceSpan, using the named font file, across the whole title text.
        spannabletitle.setSpan(TypefaceSpan(this, "Telefonica-Regular.otf"), 0, spannabletitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A transparent icon keeps the action bar's icon slot from showing anything.
        supportActionBar!!.setIcon(ColorDrawable(resources.getColor(android.R.color.transparent)))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = spannabletitle


        binding.recyclerRoutes.layoutManager = LinearLayoutManager(this)

        val dividerItemDecoration = DividerItemDecoration(this,
            DividerItemDecoration.VERTICAL)

        binding.recyclerRoutes.addItemDecoration(dividerItemDecoration)

        mLocationProvider = LocationProvider(this, this)

        // The order of labels matters only for display, because onItemSelected maps by comparing
        // label text, not by position.
        binding.priority.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            arrayOf(getString(R.string.all), getString(R.string.priority_1),
                getString(R.string.priority_10), getString(R.string.priority_100)))
        binding.priority.onItemSelectedListener = this

        // Manual fetch that uses the filters as they stand at the moment of the click; it does not
        // wait for a location fix.
        binding.find.setOnClickListener {
            if (Utils.isNetworkAvailable(this)) {
                getThirdRoutes()
            } else {
                Utils.showAlert(this, getString(R.string.no_internet))
            }
        }
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        HyperLog.i("RoutesActivity", "onItemSelected:" + prioritySelected)
        when (parent.id) {
            R.id.priority -> {
                // Maps the chosen label to the numeric code sent as "prior"; for example, the
                // priority_10 label becomes "2", and getThirdRoutes sends it as the integer 2.
                prioritySelected = when (parent.getItemAtPosition(pos)) {
                    getString(R.string.priority_1) -> {
                        "1"
                    }
                    getString(R.string.priority_10) -> {
                        "2"
                    }
                    getString(R.string.priority_100) -> {
                        "3"
                    }
                    else -> {
                        getString(R.string.all)
                    }
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }

    override fun onStart() {
        super.onStart()
        // Starting here means each return to the activity gets a new fix, and so a new automatic
        // fetch through handleNewLocation.
        mLocationProvider!!.start()
    }

    override fun onStop() {
        super.onStop()
        mLocationProvider!!.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopped again here as well as in onStop, so the provider is stopped when the activity is
        // destroyed.
        mLocationProvider!!.stop()
    }

    /**
     * Callback from LocationProvider when location cannot be obtained. If no rationale is due for
     * either permission, which is the case on a first request or after a permanent denial, it asks
     * directly. Otherwise it shows a settings prompt, using different text on Android 12 (S) and
     * later.
     */
    override fun showAlert() {
        HyperLog.i("RoutesActivity", "showAlert")
        if (!shouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_FINE_LOCATION)
            && !shouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_BACKGROUND_LOCATION))  {
            requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION), 15)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Utils.showSettingsAlert(this, getString(R.string.no_location_routes_fine))
            } else {
                Utils.showSettingsAlert(this, getString(R.string.no_location_routes))
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 15 matches the request code used in showAlert; only the first result is checked, which
        // corresponds to the fine location permission in that request.
        if (requestCode == 15) {
            if (grantResults.isEmpty()) return
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mLocationProvider!!.start()
            }
        }
    }

    /**
     * Stops the provider only after a fetch has been started, so only one automatic fetch happens
     * per start. Without a network the provider keeps running, and each new fix shows the alert
     * again.
     */
    override fun handleNewLocation(location: Location) {
        HyperLog.i("RoutesActivity", "Location:" + location)
        currentLocation = location
        if (Utils.isNetworkAvailable(this)) {
            getThirdRoutes()
            mLocationProvider!!.stop()
        } else {
            Utils.showAlert(this, getString(R.string.no_internet))
        }
    }

    private fun getThirdRoutes() {
        // Setting firstDayOfWeek before DAY_OF_WEEK makes the date resolve within a Monday-based
        // week. For example, on a Thursday cal1 becomes that week's Monday and cal2 the following
        // Sunday, and on a Sunday both point back to the preceding Monday and that same Sunday.
        val cal1 = Calendar.getInstance()
        cal1.firstDayOfWeek = Calendar.MONDAY
        cal1[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
        val cal2 = Calendar.getInstance()
        cal2.firstDayOfWeek = Calendar.MONDAY
        cal2[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
        cal2.add(Calendar.DATE, 6)

        val params: MutableMap<String, Any> = HashMap()
        params["op"] = "getThirdRoutes"
        params["serial"] = Utils.getStringPrefs("license", null)
        params["imei"] = Utils.getStringPrefs(Constants.DEVICE_ID, null)
        params["dayFrom"] = Utils.getFormatDate(cal1)
        params["dayTo"] = Utils.getFormatDate(cal2)
        // The spinner stores the priority as a digit string, so toInt yields 1 to 3 here; the
        // empty and "all" values never reach this conversion.
        if (prioritySelected.isNotEmpty() && prioritySelected != getString(R.string.all)) params["prior"] = prioritySelected.toInt()
        // Both flags are added only when checked, so when both are checked both are sent, and when
        // neither is checked neither is sent.
        if (binding.visited.isChecked) params["visited"] = true
        if (binding.noVisited.isChecked) params["noVisited"] = true

        HyperLog.i("RoutesActivity", "parametros:" + params)
        binding.progressBar.visibility = View.VISIBLE
        // Volley delivers both listeners on the main thread, which lets them touch views directly;
        // the base URL comes from preferences with a default.
        val jsonRequest = JsonObjectRequest(Request.Method.POST, Utils.getStringPrefs("URL_WS", "https://routes.example:8007") + "/mobileController.m2m", JSONObject(params),
            { response: JSONObject ->
                binding.progressBar.visibility = View.GONE
                val jsonResponse: JSONObject
                try {
                    HyperLog.i("RoutesActivity", "response:" + response)
                    jsonResponse = response
                    val code = jsonResponse.getString("code")
                    // Only a code of "0" counts as success; any other code shows the string
                    // resource named by the response's "text" field.
                    if (code == "0") { // Correcto
                        if (jsonResponse.has("clients")) {
                            val routes = jsonResponse.getJSONArray("clients")
                            if (routes.length() > 0) {
                                arrRoutes = ArrayList()
                                // Each entry must have "clientId", or getString throws and the
                                // catch block empties the whole list; every other field is
                                // optional and keeps the Route default when it is absent.
                                for (i in 0 until routes.length()) {
                                    val clientId = routes.getJSONObject(i).getString("clientId")
                                    val route = Route(clientId)
                                    if (routes.getJSONObject(i).has("name")) {
                                        val name = routes.getJSONObject(i).getString("name")
                                        route.name = name
                                    }
                                    if (routes.getJSONObject(i).has("IPDV")) {
                                        val ipdv = routes.getJSONObject(i).getString("IPDV")
                                        route.ipdv = ipdv
                                    }
                                    // Marked as visited only when an "attenddate" key is present,
                                    // whatever its value.
                                    route.visited = routes.getJSONObject(i).has("attenddate")
                                    if (routes.getJSONObject(i).has("Indice_Interbloque")) {
                                        val bloque =
                                            routes.getJSONObject(i).getInt("Indice_Interbloque")
                                        route.bloque = bloque
                                    }
                                    if (routes.getJSONObject(i).has("Prioridad")) {
                                        val priority = routes.getJSONObject(i).getString("Prioridad")
                                        route.priority = priority
                                    }
                                    if (routes.getJSONObject(i).has("Prior")) {
                                        val prior = routes.getJSONObject(i).getInt("Prior")
                                        route.prior = prior
                                    }
                                    if (routes.getJSONObject(i).has("address")) {
                                        val address = routes.getJSONObject(i).getString("address")
                                        route.address = address
                                    }
                                    // Entries without "position" are never added to arrRoutes, so
                                    // the count shown can be lower than the count the server
                                    // returned.
                                    if (routes.getJSONObject(i).has("position")) {
                                        route.lat = routes.getJSONObject(i).getJSONObject("position")
                                            .getDouble("lat")
                                        route.lng = routes.getJSONObject(i).getJSONObject("position")
                                            .getDouble("lon")
                                        // Uses longitude alone as the test for a fix. For a
                                        // mock-provider fix the distance stays 0, and the row
                                        // shows 0.0 km.
                                        if (currentLocation.longitude != 0.0) {
                                            var distance = 0f
                                            if (!Utils.isFromMockProvider(currentLocation)) {
                                                distance = Utils.distance(
                                                    currentLocation.latitude,
                                                    currentLocation.longitude,
                                                    route.lat,
                                                    route.lng
                                                )
                                            }
                                            // The value is divided by 1000 and formatted to one
                                            // decimal in the default locale; for example, 2345f
                                            // gives "2.3 km" in a locale that uses a dot as the
                                            // decimal separator.
                                            route.distance =
                                                String.format("%.1f", distance / 1000) + " km"
                                        } else {
                                            route.distance =
                                                getString(R.string.data_not_avalaible)
                                        }
                                        arrRoutes.add(route)
                                    }
                                    // This runs inside the loop, so the recycler gets a new
                                    // adapter after each entry; the last one holds the full list.
                                    routeAdapter = RouteAdapter(arrRoutes)
                                    binding.recyclerRoutes.adapter = routeAdapter
                                }
                            } else {
                                arrRoutes = ArrayList()
                                routeAdapter = RouteAdapter(arrRoutes)
                                binding.recyclerRoutes.adapter = routeAdapter
                            }
                        } else {
                            arrRoutes = ArrayList()
                            routeAdapter = RouteAdapter(arrRoutes)
                            binding.recyclerRoutes.adapter = routeAdapter
                        }
                    } else {
                        arrRoutes = ArrayList()
                        routeAdapter = RouteAdapter(arrRoutes)
                        binding.recyclerRoutes.adapter = routeAdapter
                        // If the name in "text" does not resolve to a string resource, getString
                        // throws here, and the catch below shows the generic service error
                        // instead.
                        Utils.showAlert(this, getString(Utils.getStringIdentifier(applicationContext, jsonResponse.getString("text"))))
                    }
                } catch (e: Exception) {
                    // Catches any parse failure or resource lookup failure from the success
                    // listener, clearing the list so no partial results stay on screen.
                    arrRoutes = ArrayList()
                    routeAdapter = RouteAdapter(arrRoutes)
                    binding.recyclerRoutes.adapter = routeAdapter
                    HyperLog.e("RoutesActivity", "Exception:getThirdRoutes" + e.message)
                    Utils.showAlert(this, getString(Utils.getStringIdentifier(applicationContext, "WS_Service_Error")))
                }
            }
        ) { error: VolleyError ->
            binding.progressBar.visibility = View.GONE
            // Network or HTTP failures land here; stale results are cleared the same way as in the
            // other failure paths.
            arrRoutes = ArrayList()
            routeAdapter = RouteAdapter(arrRoutes)
            binding.recyclerRoutes.adapter = routeAdapter
            HyperLog.e("RoutesActivity", "VolleyError:getThirdRoutes:" + error.message)
            Utils.showAlert(this, getString(Utils.getStringIdentifier(applicationContext, "Volley_Error")))
        }
        MySingleton.getInstance(applicationContext).addToRequestQueue(jsonRequest)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_list_routes, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            // The up arrow starts NavigationActivity explicitly instead of finishing this
            // activity.
            android.R.id.home -> {
                startActivity(Intent(this, NavigationActivity::class.java))
                true
            }
            R.id.sort_by_name -> {
                sortByName(arrRoutes)
                true
            }
            R.id.sort_by_distance -> {
                sortByDistance(arrRoutes)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Sorts the given list in place, ignoring case, and then attaches a new local adapter; the
     * routeAdapter field keeps pointing at the older adapter over the same list.
     */
    private fun sortByName(arrRoutes: MutableList<Route>) {
        arrRoutes.sortWith { r1, r2 -> r1.name.compareTo(r2.name, true) }

        val routeAdapter = RouteAdapter(arrRoutes)
        binding.recyclerRoutes.adapter = routeAdapter
    }

    private fun sortByDistance(arrRoutes: MutableList<Route>) {
        // With no fix, every pair compares as equal, and because sortWith is stable the current
        // order is kept. Otherwise distances are recomputed on each comparison, and the difference
        // is truncated to an Int, so values less than 1 apart compare as equal; for example,
        // 1200.7 and 1200.2 give 0.5, which becomes 0.
        arrRoutes.sortWith { r1, r2 ->
            if (currentLocation.latitude == 0.0 || currentLocation.longitude == 0.0) {
                0
            } else {
                val distance1 = Utils.distance(
                    currentLocation.latitude,
                    currentLocation.longitude,
                    r1.lat,
                    r1.lng
                )
                val distance2 = Utils.distance(
                    currentLocation.latitude,
                    currentLocation.longitude,
                    r2.lat,
                    r2.lng
                )
                (distance1 - distance2).toInt()
            }
        }

        val routeAdapter = RouteAdapter(arrRoutes)
        binding.recyclerRoutes.adapter = routeAdapter
    }
}
