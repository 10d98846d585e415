/*
 * Shows a fixed list of Route items in a RecyclerView, inflating item_route rows and filling each
 * one through RouteHolder.bind. Rows whose prior equals 1 get a tinted background, and tapping a
 * row opens DetailClientActivity with the route's id and name as extras.
 */
package es.meldatra.geogestion.routes

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import es.talbetro.mycompany.R
import es.talbetro.mycompany.databinding.ItemRouteBinding
import es.meldatra.geogestion.clientes.DetailClientActivity
import es.meldatra.geogestion.entity.Route

class RouteAdapter (private val arrRoutes : List<Route>) : RecyclerView.Adapter<RouteAdapter.RouteHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouteHolder {
        val layoutInflate = LayoutInflater.from(parent.context)
        val view = layoutInflate.inflate(R.layout.item_route,parent,false)
        return RouteHolder(view)
    }

    override fun onBindViewHolder(holder: RouteHolder, position: Int) {
        holder.bind(arrRoutes[position])
    }

    override fun getItemCount(): Int {
        return arrRoutes.size
    }

    class RouteHolder(v: View) : RecyclerView.ViewHolder(v){
        private val binding = ItemRouteBinding.bind(v)
        /**
         * Saved once per holder so that a recycled row which showed a prioritised route can be
         * restored in the else branch; otherwise the tint would stay on reused rows.
         */
        private val defaultBackground = binding.layout.background
        val view: View = v

        fun bind(route: Route){
            binding.priority.text = route.priority
            binding.name.text = route.name
            binding.ipdv.text = route.ipdv
            binding.distance.text = route.distance

            // Highlight prioritised routes
            if (route.prior == 1){
                val cPrior = ContextCompat.getColor(view.context, R.color.colorPrimaryTrans)
                binding.layout.setBackgroundColor(cPrior)
            } else {
                binding.layout.background = defaultBackground
            }
            // Set again on every bind, so the listener captures the route now shown rather than
            // one from an earlier position.
            itemView.setOnClickListener{
                val i = Intent(view.context, DetailClientActivity::class.java)
                i.putExtra("idClient", route.id)
                i.putExtra("name", route.name)

                view.context.startActivity(i)
            }
        }
    }
}
