// Stand-in for the org.dalsabex.courier runtime, which no registry serves; written from the calls
// that the records in org.dalsabex.naptime.schema make.
package org.dalsabex.courier.companions

import com.linkedin.data.DataList
import com.linkedin.data.DataMap
import org.dalsabex.courier.templates.DataTemplates.DataConversion

trait RecordCompanion[T] {
  def build(dataMap: DataMap, conversion: DataConversion): T
}

trait MapCompanion[T] {
  def build(dataMap: DataMap, conversion: DataConversion): T
}

trait ArrayCompanion[T] {
  def build(dataList: DataList, conversion: DataConversion): T
}

trait UnionCompanion[T]

trait UnionWithTyperefCompanion[T]

trait UnionMemberCompanion[T]
