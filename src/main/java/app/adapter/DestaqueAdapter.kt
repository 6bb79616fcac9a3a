package app.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bible.ui.AppUtils
import app.model.DestaqueModel
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import com.pelnevio.bibleoffline_ko.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos.CompartilharMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos.MemorizarMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos.MeusPlanosNewsActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation
import com.squareup.picasso.Picasso

/**
 * Featured cards (devotional series, store items, "my plans"): image, title and subtitle. A tap
 * goes to onClick when one is given (the store decides itself by tipo). Without one, tipo picks
 * the screen: "compartilhar", "memorizar" and "conhecer" open the my-plans screens, "talmidim"
 * opens Talmidim (signing in first, for result 201, when no one is signed in) and any other tipo
 * opens the devotional feed of that tipo. The image is image under the content server's
 * /res/drawable/destaque/ folder (".jpg" added when the name has no extension).
 */
class DestaqueAdapter @JvmOverloads constructor(
    private val items: List<DestaqueModel>,
    private val activity: Activity,
    private val onClick: ((DestaqueModel, Int) -> Unit)? = null
) : RecyclerView.Adapter<DestaqueAdapter.DestaqueHolder>() {

    class DestaqueHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.cls_destaque_image)
        val title: TextView = view.findViewById(R.id.cls_destaque_title)
        val subtitle: TextView = view.findViewById(R.id.cls_destaque_subtitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DestaqueHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.cls_destaque_card, parent, false)
        return DestaqueHolder(view)
    }

    override fun onBindViewHolder(holder: DestaqueHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title ?: ""
        holder.subtitle.text = item.subtitle ?: ""
        holder.subtitle.visibility = if (item.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        val image = item.image
        if (!image.isNullOrEmpty()) {
            val name = if (image.contains('.')) image else "$image.jpg"
            Picasso.get().load(AppUtils.getBaseUrl() + "/res/drawable/destaque/" + name).into(holder.image)
        } else {
            holder.image.setImageDrawable(null)
        }
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                if (onClick != null) onClick.invoke(items[pos], pos) else open(items[pos])
            }
        }
    }

    override fun getItemCount(): Int = items.size

    private fun open(item: DestaqueModel) {
        when (val tipo = item.tipo) {
            "compartilhar" -> activity.startActivity(Intent(activity, CompartilharMainActivity::class.java))
            "memorizar" -> activity.startActivity(Intent(activity, MemorizarMainActivity::class.java))
            "conhecer" -> activity.startActivity(Intent(activity, MeusPlanosNewsActivity::class.java))
            "talmidim" -> {
                if (FirebaseAuth.getInstance().currentUser != null) {
                    activity.startActivity(Intent(activity, TalmidimActivityAnimation::class.java))
                } else {
                    // The calling screen finishes the sign-in in onActivityResult (request 201).
                    activity.startActivityForResult(
                        AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(listOf(AuthUI.IdpConfig.EmailBuilder().build()))
                            .build(),
                        RC_SIGN_IN
                    )
                }
            }
            else -> {
                val intent = Intent(activity, ProfetizandoMainActivity::class.java)
                intent.putExtra("tipo", tipo)
                activity.startActivity(intent)
            }
        }
    }

    companion object {
        private const val RC_SIGN_IN = 201
    }
}
