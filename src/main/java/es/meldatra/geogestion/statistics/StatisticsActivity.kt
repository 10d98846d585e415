/*
 * Shows the stored statistics as a two-column grid under an action bar whose title is drawn in a
 * custom typeface. When a network is available, it either asks Utils for stats using the saved
 * license and device id or, if the crm preference is off, empties the stored ARRAY_STATS string.
 * It then parses whatever JSON that preference holds into Stat items for a StatsAdapter. Parsing
 * errors are logged and reported in an alert.
 */
package es.meldatra.geogestion.statistics

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hypertrack.hyperlog.HyperLog
import es.talbetro.mycompany.R
import es.meldatra.geogestion.entity.Stat
import es.meldatra.geogestion.entity.StatsAdapter
import es.meldatra.geogestion.utils.Constants
import es.meldatra.geogestion.utils.TypefaceSpan
import es.meldatra.geogestion.utils.Utils
import org.json.JSONArray
import org.json.JSONObject

class StatisticsActivity : AppCompatActivity() {

    private val TAG = "StatisticsActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics)
        val spannableString = SpannableString(getString(R.string.statistics))
        spannableString.setSpan(
            TypefaceSpan(
                this,
                "Telefonica-Regular.otf"
            ), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        supportActionBar!!.setIcon(ColorDrawable(resources.getColor(android.R.color.transparent)))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(spannableString)

        Constants.appContext = applicationContext

        val arrayItems: ArrayList<Stat> = ArrayList()
        val recycler = findViewById<RecyclerView>(R.id.listStats)

        // Refresh the cached stats from the server when possible; without CRM the cache is cleared
        if (Utils.isNetworkAvailable(this!!)) {
            if (Utils.getBooleanPrefs("crm", false)!!) {
                Utils.getStats(Utils.getStringPrefs("license", null), Utils.getStringPrefs(
                    Constants.DEVICE_ID, null
                ))
            } else {
                Utils.setStringPrefs(Constants.ARRAY_STATS, "")
            }
        }

        // An empty preference skips parsing, so the grid gets no items.
        if(Utils.getStringPrefs(Constants.ARRAY_STATS, "")!!.length > 0){
            try {
                val jsonArray = JSONArray(Utils.getStringPrefs(Constants.ARRAY_STATS, ""))

                for (i in 0..jsonArray.length() - 1) {
                    // Each element must be an object with a string name and numeric Q and G;
                    // otherwise the cast or getter throws into the catch below.
                    val obj = jsonArray[i] as JSONObject
                    val stat = Stat()
                    stat.type = obj.getString("name")
                    stat.quantity = obj.getDouble("Q")
                    stat.global = obj.getDouble("G")
                    arrayItems.add(stat)
                }
            } catch (ie: Exception) {
                // Stats parsed before the failure stay in arrayItems, so if the third element
                // lacks Q the grid still shows the first two alongside the alert.
                HyperLog.i(TAG, "Exception:ARRAY_STATS:" + ie.message)
                Utils.showAlert(this, this.getString(R.string.error_data))
            }
        }

        recycler.layoutManager = GridLayoutManager(this, 2)
        recycler.adapter = StatsAdapter(arrayItems)
    }

}
