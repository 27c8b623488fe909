/*
 * Open generic holder for one page of records with its current, size, pages and total counters.
 */
package com.jh352160.basic.bean

open class PageBean<T> {
    var countId: Any? = null
    var current = 0
    var maxLimit: Any? = null
    var optimizeCountSql = false
    var pages = 0
    var records: ArrayList<T>? = null
    var searchCount = false
    var size = 0
    var total = 0
    var hitCount = false
}
