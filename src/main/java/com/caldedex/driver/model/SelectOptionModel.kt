/*
 * Mutable holder for one selectable option with id, name, detail, a boolean selected flag and a
 * separate select string.
 */
package com.caldedex.driver.model

class SelectOptionModel {
    var id: Int = 0
    lateinit var optionName: String
    lateinit var optionDetail: String
    var isSelected = false
    lateinit var select: String

    /**
     * After this constructor, reading any of the three lateinit strings before assigning it
     * throws.
     */
    constructor()

    constructor(id: Int, optionName: String, optionDetail: String, isSelected: Boolean, select: String) {
        this.id = id
        this.optionName = optionName
        this.optionDetail = optionDetail
        this.isSelected = isSelected
        this.select = select
    }
}
