package org.dalsabex.naptime.schema

import com.linkedin.data.DataMap
import com.linkedin.data.schema.RecordDataSchema
import com.linkedin.data.template.DataTemplateUtil
import org.dalsabex.courier.companions.RecordCompanion
import org.dalsabex.courier.templates.DataTemplates
import org.dalsabex.courier.templates.DataTemplates.DataConversion
import org.dalsabex.courier.templates.ScalaRecordTemplate
import scala.runtime.ScalaRunTime

/**
 * An empty record that allows us to package arbitrary Javascript data in a structured manner.
 *
 * Note: this is entirely an escape hatch from the Schema type system. Use judiciously!
 */
final class JsValue private(private val dataMap: DataMap)
  extends ScalaRecordTemplate(dataMap, JsValue.SCHEMA) with Product {

  private def setFields(): Unit = {
  }

  override val productArity: Int = 0

  override def productElement(n: Int): Any =
    n match {
      case _ => throw new IndexOutOfBoundsException(n.toString)
    }

  override val productPrefix: String = "JsValue"

  override def canEqual(that: Any): Boolean = that.isInstanceOf[JsValue]

  /**
   * With no product elements, every JsValue gets the same hash, whatever its map holds.
   */
  override def hashCode(): Int = ScalaRunTime._hashCode(this)

  /**
   * Only the class and the arity of zero are compared, so two JsValues holding different data in
   * their maps are still equal.
   */
  override def equals(that: Any): Boolean = canEqual(that) && {
    that match {
      case other: Product if productArity == other.productArity =>
        productIterator sameElements other.productIterator
      case _ => false
    }
  }

  override def toString(): String = ScalaRunTime._toString(this)

  /**
   * Returns this rather than a copy; the underlying map is read-only once built through apply.
   */
  override def copy(): JsValue = this

  override def copy(dataMap: DataMap, conversion: DataConversion): JsValue =
    new JsValue(DataTemplates.makeImmutable(dataMap, conversion))

  override def clone(): JsValue = this
}

/**
 * An empty record that allows us to package arbitrary Javascript data in a structured manner.
 *
 * Note: this is entirely an escape hatch from the Schema type system. Use judiciously!
 */
object JsValue extends RecordCompanion[JsValue] {

  /**
   * The schema lists no fields, so any keys stored in the map fall outside what the schema
   * describes.
   */
  val SCHEMA = DataTemplateUtil.parseSchema("""{"type":"record","name":"JsValue","namespace":"org.dalsabex.naptime.schema","doc":"An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!","fields":[],"passthroughExempt":true}""").asInstanceOf[RecordDataSchema]

  implicit val jsValueCompanion: RecordCompanion[JsValue] = this

  /**
   * Pre-bound fields for use in type-safe custom finder / action parameters
   */
  private object Fields {

  }

  def apply(): JsValue = {
    val dataMap = new DataMap
    val result = new JsValue(dataMap)
    // Fields are set while the map is still writable; the freeze below must come after this.
    result.setFields()
    dataMap.makeReadOnly()
    result
  }

  override def build(dataMap: DataMap, conversion: DataConversion): JsValue =
    new JsValue(DataTemplates.makeImmutable(dataMap, conversion))

  /**
   * Always true, so JsValue() matches every instance and extracts nothing.
   */
  def unapply(record: JsValue): Boolean = true
}
