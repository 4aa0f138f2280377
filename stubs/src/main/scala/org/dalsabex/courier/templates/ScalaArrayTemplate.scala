// Stand-in for the org.dalsabex.courier runtime, which no registry serves; written from the calls
// that the records in org.dalsabex.naptime.schema make.
package org.dalsabex.courier.templates

import com.linkedin.data.DataList
import com.linkedin.data.template.DataTemplate
import org.dalsabex.courier.templates.DataTemplates.DataConversion

/**
 * Base of the typed arrays, each a view over a DataList.
 */
trait ScalaArrayTemplate extends DataTemplate[DataList] {

  def copy(dataList: DataList, conversion: DataConversion): ScalaArrayTemplate
}
