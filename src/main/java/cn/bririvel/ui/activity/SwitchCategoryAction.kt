/*
 * Callable wrapper whose suspend invoke forwards to the activity's switchCategory.
 */
package cn.bririvel.ui.activity

class SwitchCategoryAction(private val activity: DiseaseBookActivity) {
    suspend operator fun invoke() {
        activity.switchCategory()
    }

}
