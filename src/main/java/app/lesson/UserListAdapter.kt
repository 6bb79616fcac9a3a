/*
 * Lists StudentEntry items, which may be null, as cards showing a profile photo and a display
 * name. A card click passes the entry, possibly null, and its position to clickListener. Binding
 * picks between a remote photo loaded by Picasso and a tinted placeholder icon. It falls back to
 * the placeholder again if loading fails.
 */
package app.lesson

import android.content.Context
import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.bible.ui.AppUtils
import app.bible.ui.CircleTransform
import app.model.StudentEntry
import com.pelnevio.bibleoffline_ko.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.sal_card_lista_usuarios.view.*

class UserListAdapter(private val notes: ArrayList<StudentEntry?>, private val context: Context, val clickListener: (StudentEntry?, Int) -> Unit ) : RecyclerView.Adapter<UserListAdapter.UserListViewHolder>() {

    private fun onItemClick(note: StudentEntry?, position: Int, view: View) {
        clickListener.invoke(note, position)
    }

    override fun onBindViewHolder(holder: UserListViewHolder, position: Int) {
        val currentItem = notes[position]
        holder.itemView.cardView.setOnClickListener{
            onItemClick(currentItem, position, it)
        }
        holder.bind(currentItem)

    }

    override fun getItemCount(): Int {
        return notes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserListViewHolder {
        val itemView = LayoutInflater.from(context)
                .inflate(R.layout.sal_card_lista_usuarios, parent, false)
        return UserListViewHolder(itemView)
    }

    class UserListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(studentEntry: StudentEntry?) {

            val tvNomeUsuario = itemView.findViewById<TextView>(R.id.tvnivel)
            val ivUsuario = itemView.findViewById<ImageView>(R.id.capaImage)

            val res_ = itemView.context.resources
            val theme = itemView.context.theme
            // The placeholder is built once per bind, so the no-URL branch and the error callback
            // use the same drawable.
            val placeholderIcon = VectorDrawableCompat.create(res_, R.drawable.ic_account_circle_black_24dp, theme)

            // TextUtils.isEmpty is true for a null entry, a null URL or an empty string, and all
            // of these take the placeholder branch.
            if (!TextUtils.isEmpty(studentEntry?.photoURL)) {
                // The image is resized to 100 by 100 pixels with centerCrop, which fills that box
                // and trims overflow evenly from both sides. It then passes through
                // CircleTransform.
                Picasso.get()
                        .load(studentEntry?.photoURL)
                        .transform(CircleTransform())
                        .resize(100, 100)
                        .centerCrop()
                        .into(ivUsuario, object : Callback {
                            override fun onSuccess() {}

                            // A failed download, such as one from a bad URL, shows the same tinted
                            // placeholder as a missing URL.
                            override fun onError(error: Exception) {
                                ivUsuario.setImageDrawable(placeholderIcon)
                                ivUsuario.setColorFilter(AppUtils.getThemeColor(itemView.context, R.attr.colorAccent), PorterDuff.Mode.SRC_IN)
                            }
                        })
            } else {
                ivUsuario.setImageDrawable(placeholderIcon)
                ivUsuario.setColorFilter(AppUtils.getThemeColor(itemView.context, R.attr.colorAccent), PorterDuff.Mode.SRC_IN)
            }

            // A null entry or a null displayName shows the literal "Nome".
            tvNomeUsuario.text = studentEntry?.displayName ?: "Nome"

        }
    }
}
