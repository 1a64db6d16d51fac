/*
 * Holds a single category id, as kept in AppConst.adultCategoryIDList.
 */
package com.lorvira.sunsetiptvbox.model

class AdultBlockContentModel {
    var categoryID: String? = null
}
