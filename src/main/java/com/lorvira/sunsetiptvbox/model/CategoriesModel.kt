/*
 * Holds only a nullable category name, with no id beside it.
 */
package com.lorvira.sunsetiptvbox.model

class CategoriesModel {
    var categoryName: String? = null
}
