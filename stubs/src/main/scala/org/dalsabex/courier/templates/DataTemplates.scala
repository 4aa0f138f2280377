// Stand-in for the org.dalsabex.courier runtime, which no registry serves; written from the calls
// that the records in org.dalsabex.naptime.schema make.
package org.dalsabex.courier.templates

import com.linkedin.data.DataList
import com.linkedin.data.DataMap
import com.linkedin.data.template.DataTemplate
import com.linkedin.data.template.DataTemplateUtil
import com.linkedin.data.template.TemplateOutputCastException
import java.lang.reflect.Constructor

object DataTemplates {

  /**
   * How build and copy make the data they are given immutable before wrapping it.
   */
  sealed abstract class DataConversion

  object DataConversion {
    /**
     * Makes the given data, and everything it holds, read-only in place and hands back the same
     * object.
     */
    case object SetReadOnly extends DataConversion
  }

  def makeImmutable(dataMap: DataMap, conversion: DataConversion): DataMap = conversion match {
    case DataConversion.SetReadOnly =>
      dataMap.makeReadOnly()
      dataMap
  }

  def makeImmutable(dataList: DataList, conversion: DataConversion): DataList = conversion match {
    case DataConversion.SetReadOnly =>
      dataList.makeReadOnly()
      dataList
  }

  /**
   * Wraps stored data in the template class through its one-argument constructor. Data of the
   * wrong type for that constructor gives a TemplateOutputCastException.
   */
  private[templates] def wrap[T <: DataTemplate[_]](data: AnyRef, clazz: Class[T]): T = {
    val constructor = clazz.getConstructors.find(_.getParameterCount == 1).getOrElse(
      throw new TemplateOutputCastException(s"${clazz.getName} has no constructor taking its data"))
    DataTemplateUtil.wrap(data, constructor.asInstanceOf[Constructor[T]])
  }
}
