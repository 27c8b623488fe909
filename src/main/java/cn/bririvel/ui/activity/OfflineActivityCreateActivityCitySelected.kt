/*
 * Writes a picked province, with an optional city, into the activity's selectCity state.
 */
package cn.bririvel.ui.activity

internal class OfflineActivityCreateActivityCitySelected(
    private val activity: OfflineActivityCreateActivity
) : (String, String?) -> Unit {
    override fun invoke(province: String, city: String?) {
        // A null city leaves the province on its own, so ("P", null) gives "P" and ("P", "C")
        // gives "P C".
        activity.selectCity.value = if (city == null) province else "$province $city"
    }
}
