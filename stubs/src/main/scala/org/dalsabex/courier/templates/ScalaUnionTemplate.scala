// Stand-in for the org.dalsabex.courier runtime, which no registry serves; written from the calls
// that the records in org.dalsabex.naptime.schema make.
package org.dalsabex.courier.templates

import com.linkedin.data.DataMap
import com.linkedin.data.schema.DataSchema
import com.linkedin.data.schema.UnionDataSchema
import com.linkedin.data.template.DataTemplate
import com.linkedin.data.template.DataTemplateUtil

/**
 * Base of the union members: unionData holds the single entry from a member key to its data.
 */
abstract class ScalaUnionTemplate(unionData: DataMap, unionSchema: UnionDataSchema)
  extends DataTemplate[DataMap] {

  override def schema(): DataSchema = unionSchema

  override def data(): DataMap = unionData

  /**
   * The data is read-only once a member is built, so the member itself serves as its copy.
   */
  override def copy(): DataTemplate[DataMap] = this

  override def clone(): DataTemplate[DataMap] = this

  protected def selectDirect[T](memberSchema: DataSchema, clazz: Class[T], key: String, value: Any): Unit = {
    unionData.put(key, DataTemplateUtil.coerceInput(value.asInstanceOf[T], clazz, clazz))
  }

  protected def selectWrapped[T <: DataTemplate[_]](memberSchema: DataSchema, clazz: Class[T], key: String, value: T): Unit = {
    unionData.put(key, value.data().asInstanceOf[AnyRef])
  }

  /**
   * clazz may be a primitive class such as classOf[Int]; a number read from JSON as another
   * number type is converted to it.
   */
  protected def obtainDirect[T](memberSchema: DataSchema, clazz: Class[T], key: String): T =
    DataTemplateUtil.coerceOutput(unionData.get(key), clazz)

  protected def obtainWrapped[T <: DataTemplate[_]](memberSchema: DataSchema, clazz: Class[T], key: String): T =
    DataTemplates.wrap(unionData.get(key), clazz)
}
