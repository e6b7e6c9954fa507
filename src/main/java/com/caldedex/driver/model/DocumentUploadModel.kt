/*
 * Mutable holder for one document option: id, name, detail, a selected flag and a type string.
 */
package com.caldedex.driver.model

class DocumentUploadModel {
    var id: Int = 0
    lateinit var optionName: String
    lateinit var optionDetail: String
    var isSelected = false
    lateinit var type: String

    /**
     * Leaves the lateinit strings unset; reading one before it is assigned throws.
     */
    constructor()

    constructor(id: Int, optionName: String, optionDetail: String, select: Boolean, type: String) {
        this.id = id
        this.optionName = optionName
        this.optionDetail = optionDetail
        isSelected = select
        this.type = type
    }
}
