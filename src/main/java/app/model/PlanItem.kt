/*
 * Holder of plan values, all nullable, where only dia_plano can be reassigned.
 */
package app.model

import android.content.res.TypedArray

class PlanItem (val checkBoxTitle: String?, val dayTitle: String?, val checkBoxId: String?, val cod_plano: String?, val plano_data: TypedArray?, var dia_plano: Int?)
