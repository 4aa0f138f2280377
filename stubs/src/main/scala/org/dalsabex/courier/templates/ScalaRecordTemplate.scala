// Stand-in for the org.dalsabex.courier runtime, which no registry serves; written from the calls
// that the records in org.dalsabex.naptime.schema make.
package org.dalsabex.courier.templates

import com.linkedin.data.DataMap
import com.linkedin.data.schema.DataSchema
import com.linkedin.data.schema.RecordDataSchema
import com.linkedin.data.template.DataTemplate
import com.linkedin.data.template.DataTemplateUtil
import com.linkedin.data.template.RequiredFieldNotPresentException
import org.dalsabex.courier.templates.DataTemplates.DataConversion

/**
 * Base of the records: reads and writes the fields of recordSchema in recordData.
 */
abstract class ScalaRecordTemplate(recordData: DataMap, recordSchema: RecordDataSchema)
  extends DataTemplate[DataMap] {

  override def schema(): DataSchema = recordSchema

  override def data(): DataMap = recordData

  def copy(dataMap: DataMap, conversion: DataConversion): ScalaRecordTemplate

  /**
   * An absent field reads as the schema's default where it has one, as null where it is optional,
   * and otherwise throws RequiredFieldNotPresentException.
   */
  private def obtain(field: RecordDataSchema.Field): AnyRef = {
    val value = recordData.get(field.getName)
    if (value != null) value
    else if (field.getDefault != null) field.getDefault
    else if (field.getOptional) null
    else throw new RequiredFieldNotPresentException(field.getName)
  }

  /**
   * A stored value that cannot be coerced to clazz throws TemplateOutputCastException.
   */
  protected def obtainDirect[T](field: RecordDataSchema.Field, clazz: Class[T]): T = {
    val value = obtain(field)
    if (value == null) null.asInstanceOf[T] else DataTemplateUtil.coerceOutput(value, clazz)
  }

  protected def obtainWrapped[T <: DataTemplate[_]](field: RecordDataSchema.Field, clazz: Class[T]): T = {
    val value = obtain(field)
    if (value == null) null.asInstanceOf[T] else DataTemplates.wrap(value, clazz)
  }

  /**
   * value is Any so that a Scala primitive can be passed with its boxed class; it is stored as a
   * value of clazz, an enum as its symbol string.
   */
  protected def putDirect[T](field: RecordDataSchema.Field, clazz: Class[T], value: Any): Unit = {
    recordData.put(field.getName, DataTemplateUtil.coerceInput(value.asInstanceOf[T], clazz, clazz))
  }

  protected def putWrapped[T <: DataTemplate[_]](field: RecordDataSchema.Field, clazz: Class[T], value: T): Unit = {
    recordData.put(field.getName, value.data().asInstanceOf[AnyRef])
  }
}
