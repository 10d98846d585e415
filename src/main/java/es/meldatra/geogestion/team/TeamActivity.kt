/*
 * Hosts one of two team screens as a fragment in the activity's content view: a list of worker
 * names and states, or a grid of group percentages, chosen by the boolean "statistics" extra. Both
 * fragments post the same getDashboardDetail request to the configured web-service URL through the
 * shared Volley queue, sending the stored license as serial and the stored device id as imei. Each
 * fragment reads a different array from the reply: situation for workers, timeControl for
 * statistics. Replies are ignored once the fragment is no longer added; otherwise the progress bar
 * is hidden and either the list is filled or an alert is shown.
 */
package es.meldatra.geogestion.team

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.ListFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.hypertrack.hyperlog.HyperLog
import es.talbetro.mycompany.R
import es.meldatra.geogestion.entity.Statistic
import es.meldatra.geogestion.entity.StatisticAdapter
import es.meldatra.geogestion.entity.Worker
import es.meldatra.geogestion.entity.WorkerAdapter
import es.meldatra.geogestion.utils.Constants
import es.meldatra.geogestion.utils.TypefaceSpan
import es.meldatra.geogestion.utils.Utils
import es.meldatra.geogestion.ws.MySingleton
import org.json.JSONObject

class TeamActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team)

        val spannableString = SpannableString(getString(R.string.status_team))
        spannableString.setSpan(
            TypefaceSpan(
                this,
                "Telefonica-Regular.otf"
            ), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        supportActionBar!!.setIcon(ColorDrawable(resources.getColor(android.R.color.transparent)))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(spannableString)


        // Only on first creation: after a configuration change the fragment manager restores the
        // existing fragment itself, so adding another would stack two copies in
        // android.R.id.content.
        if (savedInstanceState == null) {
            // A missing extra counts as false and opens the status list.
            val statistics = intent.getBooleanExtra("statistics", false)
            if(statistics)
                supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, ListStatisticsTeamFragment())
                    .commit()
            else
                supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, ListStatusTeamFragment())
                    .commit()
        }
    }

    /**
     * Fetches the team's current situation and shows each worker's name and state in a divided
     * vertical list.
     */
    class ListStatusTeamFragment : ListFragment() {

        internal lateinit var recyclerWorkers : RecyclerView
        internal lateinit var progressBar: ProgressBar
        /**
         * adapter and arrWorker are only assigned when a non-empty situation array arrives;
         * nothing in this class reads them before that.
         */
        internal lateinit var adapter: WorkerAdapter

        val TAG : String = "ListStatusTeamFragment"
        internal lateinit var arrWorker : ArrayList<Worker>

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            // The layout must contain recycler_workers and progressBar, which onViewCreated looks
            // up; attachToRoot is false because the fragment manager adds the view.
            return inflater.inflate(R.layout.fragment_workers, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            recyclerWorkers = view.findViewById(R.id.recycler_workers)
            progressBar = view.findViewById(R.id.progressBar)

            recyclerWorkers.layoutManager = LinearLayoutManager(activity)
            val dividerItemDecoration = DividerItemDecoration(activity, LinearLayoutManager.VERTICAL)
            recyclerWorkers.addItemDecoration(dividerItemDecoration)

            // Offline, no request is sent and only the no_internet alert is shown.
            if (Utils.isNetworkAvailable(activity)) {
                getDashboardDetail()
            } else {
                Utils.showAlert(activity, getString(R.string.no_internet))
            }
        }



        /**
         * Posts op, serial and imei as a JSON body to mobileController.m2m under the URL_WS
         * preference, falling back to the built-in base URL, and handles the reply on the main
         * thread through the two listeners.
         */
        private fun getDashboardDetail() {

            val params: MutableMap<String, String?> = HashMap()
            params["op"] = "getDashboardDetail"
            params["serial"] = Utils.getStringPrefs("license", null)

            params["imei"] = Utils.getStringPrefs(Constants.DEVICE_ID, null)

            HyperLog.i(TAG, "parametros:$params")

            val jsonObjReq = JsonObjectRequest(
                Request.Method.POST,
                Utils.getStringPrefs("URL_WS", "https://backend.example:8007") + "/mobileController.m2m", JSONObject(params),
                Response.Listener { response ->
                    if (!isAdded) return@Listener

                    // Reached only while the fragment is still added; the early return above stops
                    // late replies from touching a detached screen, where requireActivity would
                    // throw.
                    progressBar.visibility = View.GONE

                    try {
                        HyperLog.i(TAG, "response:$response")

                        // A reply without code throws here and lands in the catch, which shows the
                        // WS_Service_Error message.
                        val success: String = response.getString("code")

                        when(success) {

                            "0" -> {
                                // If situation is absent, the list keeps whatever adapter it
                                // already had.
                                if (response.has("situation")) {
                                    val situation = response.getJSONArray("situation")

                                    if (situation != null) {
                                        if (situation.length() > 0) {
                                            arrWorker = ArrayList<Worker>()
                                            for (i in 0 until situation.length()) {
                                                // state defaults to an empty string when missing,
                                                // but name is required: a worker without it throws,
                                                // and because the adapter is set only after the
                                                // loop, nothing from this reply is shown.
                                                var state : String = ""
                                                if (situation.getJSONObject(i).has("state"))
                                                    state = situation.getJSONObject(i).getString("state")
                                                val name = situation.getJSONObject(i).getString("name")

                                                val worker = Worker(name, state)
                                                arrWorker.add(worker)
                                            }
                                            adapter = WorkerAdapter(arrWorker)
                                            recyclerWorkers.adapter = adapter
                                        } else {
                                            // An empty array clears the list instead of leaving
                                            // earlier rows.
                                            recyclerWorkers.adapter = null
                                        }
                                    }
                                }
                            }
                            else -> {
                                // Any other code is treated as an error whose text field is turned
                                // into a string resource id by Utils.getStringIdentifier and shown
                                // as an alert; a missing text field falls to the catch.
                                Utils.showAlert(activity, getString(Utils.getStringIdentifier(requireActivity().applicationContext, response.getString("text")) ))
                            }
                        }

                    } catch (e: Exception) {
                        HyperLog.e(TAG, "Exception:" + e.message)
                        Utils.showAlert(activity, getString(Utils.getStringIdentifier(requireActivity().applicationContext, "WS_Service_Error")))
                    }
                },
                Response.ErrorListener { error ->
                    if (!isAdded) return@ErrorListener

                    // Network or HTTP failures hide the progress bar and show the Volley_Error
                    // message, leaving the list unchanged.
                    progressBar.visibility = View.GONE

                    HyperLog.e(TAG, "VolleyError:getIncidences:"+error.message)
                    Utils.showAlert(activity, getString(Utils.getStringIdentifier(requireActivity().applicationContext, "Volley_Error")))
                })

            // The request runs asynchronously on the queue from MySingleton; this method returns
            // at once and the listeners above do the rest.
            MySingleton.getInstance(requireActivity().applicationContext)
                .addToRequestQueue(jsonObjReq)
        }
    }

    /**
     * Fetches the same dashboard reply but shows its timeControl entries, each a group name with a
     * whole-number percentage, in a two-column grid.
     */
    class ListStatisticsTeamFragment : ListFragment() {

        internal lateinit var recyclerStatistics : RecyclerView
        internal lateinit var progressBar: ProgressBar
        internal lateinit var adapter: StatisticAdapter

        val TAG : String = "ListStatisticsTeamFragment"
        /**
         * Built fresh for each non-empty timeControl reply and handed to a new StatisticAdapter.
         */
        private lateinit var arrStatistic : ArrayList<Statistic>

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_statistics, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            recyclerStatistics = view.findViewById(R.id.recycler_statistics)
            progressBar = view.findViewById(R.id.progressBar)

            // Two columns per row, so five groups fill three rows with the last one half empty.
            val staggeredGridLayoutManager = GridLayoutManager(activity, 2)
            recyclerStatistics.layoutManager = staggeredGridLayoutManager

            if (Utils.isNetworkAvailable(activity)) {
                getDashboardDetail()
            } else {
                Utils.showAlert(activity, getString(R.string.no_internet))
            }
        }



        /**
         * Sends exactly the same parameters and URL as the status fragment; only the array read
         * from a successful reply differs.
         */
        private fun getDashboardDetail() {

            val params: MutableMap<String, String?> = HashMap()
            params["op"] = "getDashboardDetail"
            params["serial"] = Utils.getStringPrefs("license", null)

            params["imei"] = Utils.getStringPrefs(Constants.DEVICE_ID, null)

            HyperLog.i(TAG, "parametros:$params")

            val jsonObjReq = JsonObjectRequest(
                Request.Method.POST,
                Utils.getStringPrefs("URL_WS", "https://backend.example:8007") + "/mobileController.m2m", JSONObject(params),
                Response.Listener { response ->
                    if (!isAdded) return@Listener

                    // Hidden before parsing so it disappears whether the reply fills the grid,
                    // clears it or raises an alert.
                    progressBar.visibility = View.GONE

                    try {
                        HyperLog.i(TAG, "response:$response")

                        val success: String = response.getString("code")

                        when(success) {

                            "0" -> {
                                // A successful reply without timeControl leaves the grid as it
                                // was.
                                if (response.has("timeControl")) {
                                    val timeControl = response.getJSONArray("timeControl")

                                    if (timeControl != null) {
                                        if (timeControl.length() > 0) {
                                            arrStatistic = ArrayList<Statistic>()
                                            for (i in 0 until timeControl.length()) {

                                                val group = timeControl.getJSONObject(i).getString("group")
                                                // getInt needs a number or numeric string and
                                                // truncates fractions, so a percent of 42.7 becomes
                                                // 42; a missing group or percent throws, and the
                                                // whole reply ends in the WS_Service_Error alert.
                                                val percent = timeControl.getJSONObject(i).getInt("percent")
                                                val statistic = Statistic(group, percent)
                                                arrStatistic.add(statistic)
                                            }
                                            adapter = StatisticAdapter(arrStatistic)
                                            recyclerStatistics.adapter = adapter
                                        } else {
                                            // An empty array removes the adapter so no stale
                                            // groups remain.
                                            recyclerStatistics.adapter = null
                                        }
                                    }
                                }
                            }
                            else -> {
                                // Non-zero codes show the resource named by the reply's text
                                // field.
                                Utils.showAlert(activity, getString(Utils.getStringIdentifier(requireActivity().applicationContext, response.getString("text")) ))
                            }
                        }

                    } catch (e: Exception) {
                        HyperLog.e(TAG, "Exception:" + e.message)
                        Utils.showAlert(activity, getString(Utils.getStringIdentifier(requireActivity().applicationContext, "WS_Service_Error")))
                    }
                },
                Response.ErrorListener { error ->
                    if (!isAdded) return@ErrorListener

                    // Volley failures only hide the progress bar and show Volley_Error; this code
                    // makes no retry.
                    progressBar.visibility = View.GONE

                    HyperLog.e(TAG, "VolleyError:getIncidences:"+error.message)
                    Utils.showAlert(activity, getString(Utils.getStringIdentifier(requireActivity().applicationContext, "Volley_Error")))
                })

            MySingleton.getInstance(requireActivity().applicationContext)
                .addToRequestQueue(jsonObjReq)
        }
    }
}
