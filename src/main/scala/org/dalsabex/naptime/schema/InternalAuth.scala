/*
 * Defines InternalAuth, a record with no fields, backed by a read-only DataMap and described by a
 * schema parsed once in the companion. Instances come from apply, which freezes a new empty map,
 * or from build and copy, which pass incoming data through DataTemplates.makeImmutable. With zero
 * product elements, equality and hashing depend only on the type, so any two instances compare
 * equal.
 */
package org.dalsabex.naptime.schema

import com.linkedin.data.DataMap
import com.linkedin.data.schema.RecordDataSchema
import com.linkedin.data.template.DataTemplateUtil
import org.dalsabex.courier.companions.RecordCompanion
import org.dalsabex.courier.templates.DataTemplates
import org.dalsabex.courier.templates.DataTemplates.DataConversion
import org.dalsabex.courier.templates.ScalaRecordTemplate
import scala.runtime.ScalaRunTime

final class InternalAuth private(private val dataMap: DataMap)
  extends ScalaRecordTemplate(dataMap, InternalAuth.SCHEMA) with Product {

  private def setFields(): Unit = {
  }

  override val productArity: Int = 0

  override def productElement(n: Int): Any =
    n match {
      // With arity zero every index is out of range, so even productElement(0) throws.
      case _ => throw new IndexOutOfBoundsException(n.toString)
    }

  override val productPrefix: String = "InternalAuth"

  override def canEqual(that: Any): Boolean = that.isInstanceOf[InternalAuth]

  override def hashCode(): Int = ScalaRunTime._hashCode(this)

  override def equals(that: Any): Boolean = canEqual(that) && {
    that match {
      case other: Product if productArity == other.productArity =>
        productIterator sameElements other.productIterator
      case _ => false
    }
  }

  override def toString(): String = ScalaRunTime._toString(this)

  /**
   * Returning this is enough because the backing map is never mutated after construction.
   */
  override def copy(): InternalAuth = this

  override def copy(dataMap: DataMap, conversion: DataConversion): InternalAuth =
    new InternalAuth(DataTemplates.makeImmutable(dataMap, conversion))

  override def clone(): InternalAuth = this
}

object InternalAuth extends RecordCompanion[InternalAuth] {

  val SCHEMA = DataTemplateUtil.parseSchema("""{"type":"record","name":"InternalAuth","namespace":"org.coursera.naptime.schema","fields":[]}""").asInstanceOf[RecordDataSchema]

  implicit val internalAuthCompanion: RecordCompanion[InternalAuth] = this

  /**
   * Pre-bound fields for use in type-safe custom finder / action parameters
   */
  private object Fields {

  }

  def apply(): InternalAuth = {
    val dataMap = new DataMap
    val result = new InternalAuth(dataMap)
    // Field setup must run before makeReadOnly, since a frozen map rejects writes.
    result.setFields()
    dataMap.makeReadOnly()
    result
  }

  override def build(dataMap: DataMap, conversion: DataConversion): InternalAuth =
    new InternalAuth(DataTemplates.makeImmutable(dataMap, conversion))

  /**
   * Always matches, because there are no fields to extract.
   */
  def unapply(record: InternalAuth): Boolean = true
}
