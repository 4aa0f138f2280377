/*
 * Wraps a Pegasus DataMap as a read-only record describing one handler parameter, with six fields
 * declared in SCHEMA. The companion's apply and the class's named-argument copy each build a fresh
 * map, write it through setFields, and then make it read-only. build and copy(dataMap, conversion)
 * instead wrap an existing map through makeImmutable. Getters are lazy vals that read the map on
 * first access. The Product members expose the fields in a fixed order, which equals, hashCode and
 * toString rely on.
 */
package org.dalsabex.naptime.schema

import com.linkedin.data.schema.RecordDataSchema
import com.linkedin.data.DataMap
import com.linkedin.data.template.DataTemplateUtil
import com.linkedin.data.template.RequiredFieldNotPresentException
import com.linkedin.data.template.TemplateOutputCastException
import org.dalsabex.courier.companions.RecordCompanion
import org.dalsabex.courier.templates.DataTemplates.DataConversion
import org.dalsabex.courier.templates.ScalaRecordTemplate

/**
 * Information regarding a [query] parameter to a Naptime Handler.
 *
 */
final class Parameter private(private val dataMap: DataMap) extends ScalaRecordTemplate(dataMap, Parameter.SCHEMA) with Product {

  /**
   * Read once and cached. unapply treats a RequiredFieldNotPresentException or
   * TemplateOutputCastException from these reads as no match.
   */
  lazy val name: String = obtainDirect(Parameter.Fields.name, classOf[String])

  lazy val `type`: String = obtainDirect(Parameter.Fields.`type`, classOf[String])

  /**
   * typeSchema is optional in SCHEMA, so Option(...) turns a null read into None.
   */
  lazy val typeSchema: Option[ParameterDataSchema] = Option(obtainWrapped(Parameter.Fields.typeSchema, classOf[ParameterDataSchema]))

  lazy val attributes: AttributeArray = obtainWrapped(Parameter.Fields.attributes, classOf[AttributeArray])

  /**
   * Reads the raw entry by field name with getDataMap instead of obtainWrapped, then wraps it with
   * ArbitraryValue.build and SetReadOnly. A missing entry gives None. setFields writes value.data
   * under the same name, so the two stay symmetric.
   */
  lazy val default: Option[ArbitraryValue] = Option(dataMap.getDataMap(Parameter.Fields.default.getName)).map(ArbitraryValue.build(_, org.dalsabex.courier.templates.DataTemplates.DataConversion.SetReadOnly))

  /**
   * Read as a boxed java.lang.Boolean and unboxed to Boolean. SCHEMA gives this field a default of
   * false.
   */
  lazy val required: Boolean = obtainDirect(Parameter.Fields.required, classOf[java.lang.Boolean])

  /**
   * Indices follow the order of the apply and copy parameters. equals, hashCode and toString all
   * walk this sequence, so reordering it changes their results.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => name
    case 1 => `type`
    case 2 => typeSchema
    case 3 => attributes
    case 4 => default
    case 5 => required
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override val productArity: Int = 6

  override val productPrefix: String = "Parameter"

  override def canEqual(that: Any): Boolean = that.isInstanceOf[Parameter]

  override def hashCode(): Int = scala.runtime.ScalaRunTime._hashCode(this)

  /**
   * canEqual first rejects anything that is not a Parameter. Two Parameters are then equal when
   * all six field values match pairwise, even if they wrap different maps.
   */
  override def equals(that: Any): Boolean = canEqual(that) && (that match {
    case x: Product => productArity == x.productArity && productIterator.sameElements(x.productIterator)
    case _ => false
  })

  override def toString(): String = scala.runtime.ScalaRunTime._toString(this)

  /**
   * The instance is read-only, so sharing it is enough.
   */
  override def copy(): Parameter = this

  def copy(
    name: String = this.name,
    `type`: String = this.`type`,
    typeSchema: Option[ParameterDataSchema] = this.typeSchema,
    attributes: AttributeArray = this.attributes,
    default: Option[ArbitraryValue] = this.default,
    required: Boolean = this.required): Parameter = {
    // Builds a new map rather than editing this one, which was made read-only when it was built.
    val dataMap = new DataMap

    val result = new Parameter(dataMap)
    result.setFields(
      name = name,
      `type` = `type`,
      typeSchema = typeSchema,
      attributes = attributes,
      default = default,
      required = required)

    // Runs only after every put in setFields, because the map can no longer be written once it is
    // read-only.
    dataMap.makeReadOnly()
    result
  }

  /**
   * Private, and called only on a map that is still writable. typeSchema and default are written
   * only when they are Some, so None leaves the key absent. The other four fields are always put.
   */
  private def setFields(
    name: String,
    `type`: String,
    typeSchema: Option[ParameterDataSchema] = None,
    attributes: AttributeArray,
    default: Option[ArbitraryValue] = None,
    required: Boolean = false): Unit = {

    putDirect(Parameter.Fields.name, classOf[String], name)
    putDirect(Parameter.Fields.`type`, classOf[String], `type`)
    typeSchema.foreach(putWrapped(Parameter.Fields.typeSchema, classOf[ParameterDataSchema], _))
    putWrapped(Parameter.Fields.attributes, classOf[AttributeArray], attributes)
    // Stores the union value's raw data directly under the field name, matching the raw getDataMap
    // read in the lazy default getter.
    default.foreach(value => dataMap.put(Parameter.Fields.default.getName, value.data))
    putDirect(Parameter.Fields.required, classOf[java.lang.Boolean], required: java.lang.Boolean)
  }

  /**
   * Wraps the given map without writing any fields. makeImmutable applies the requested conversion
   * first.
   */
  override def copy(dataMap: DataMap, conversion: DataConversion): Parameter =
    new Parameter(org.dalsabex.courier.templates.DataTemplates.makeImmutable(dataMap, conversion))

  override def clone(): Parameter = this
}

object Parameter extends RecordCompanion[Parameter] {
  /**
   * Parsed once when the object is initialised. Fields resolves each field by name from this
   * schema, so the field names here and in Fields must agree.
   */
  val SCHEMA: RecordDataSchema = DataTemplateUtil.parseSchema("{\"type\":\"record\",\"name\":\"Parameter\",\"namespace\":\"org.dalsabex.naptime.schema\",\"doc\":\"Information regarding a [query] parameter to a Naptime Handler.\",\"fields\":[{\"name\":\"name\",\"type\":\"string\",\"doc\":\"The name of the parameter (usually used to form the HTTP query parameter).\"},{\"name\":\"type\",\"type\":{\"type\":\"typeref\",\"name\":\"TypeName\",\"doc\":\"The fully qualified name to a Courier type.\",\"ref\":\"string\"}},{\"name\":\"typeSchema\",\"type\":{\"type\":\"record\",\"name\":\"ParameterDataSchema\",\"doc\":\"Marker type identifying a Pegasus data schema. Because Pegasus data schemas are not self describing, they are represented in Courier with this record. Instances of this record will, however, be non-empty-- their underlying DataMap will contain the JSON representation of a Pegasus data schema.\",\"fields\":[],\"passthroughExempt\":true},\"doc\":\"Data schema that describes the format of the parameter\",\"optional\":true},{\"name\":\"attributes\",\"type\":{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"Attribute\",\"doc\":\"Extra data related to an entity including deprecation information or documentation. Other uses of attributes include annotations to override defaults for code-generated clients. TODO(jdoe): Move this to a proper scala type with a coercer and extra information.\",\"fields\":[{\"name\":\"name\",\"type\":\"string\",\"doc\":\"The name of the attribute.\"},{\"name\":\"value\",\"type\":{\"type\":\"record\",\"name\":\"JsValue\",\"doc\":\"An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!\",\"fields\":[],\"passthroughExempt\":true},\"doc\":\"Arbitrary structured data to go along with the annotation.\",\"optional\":true}]}}},{\"name\":\"default\",\"type\":{\"type\":\"typeref\",\"name\":\"ArbitraryValue\",\"ref\":[{\"type\":\"record\",\"name\":\"ArbitraryRecord\",\"doc\":\"An empty record that allows us to package arbitrary Javascript data in a structured manner. Note: this is entirely an escape hatch from the Schema type system. Use judiciously!\",\"fields\":[],\"passthroughExempt\":true},\"int\",\"string\",\"long\",\"float\",\"double\",\"bytes\",\"boolean\"]},\"doc\":\"The default value used if no parameter is passed upon invoking the enclosing Handler. Note: this is computed on a best-effort basis and should be used only for documentation purposes.\",\"optional\":true},{\"name\":\"required\",\"type\":\"boolean\",\"doc\":\"Flag whether the parameter is optional, either because it is an Option or provides a default value.\",\"default\":false}]}").asInstanceOf[RecordDataSchema]

  /**
   * Exposes this object as the implicit RecordCompanion, so generic code can build a Parameter
   * from a DataMap.
   */
  implicit val parameterCompanion: RecordCompanion[Parameter] = this

  override def build(dataMap: DataMap, conversion: DataConversion): Parameter =
    new Parameter(org.dalsabex.courier.templates.DataTemplates.makeImmutable(dataMap, conversion))

  /**
   * typeSchema, default and required have defaults, but name, type and attributes must be passed.
   * For example, Parameter("limit", "int", attributes = arr) leaves typeSchema and default absent
   * and stores required as false.
   */
  def apply(
    name: String,
    `type`: String,
    typeSchema: Option[ParameterDataSchema] = None,
    attributes: AttributeArray,
    default: Option[ArbitraryValue] = None,
    required: Boolean = false): Parameter = {
    val dataMap = new DataMap

    val result = new Parameter(dataMap)
    result.setFields(
      name = name,
      `type` = `type`,
      typeSchema = typeSchema,
      attributes = attributes,
      default = default,
      required = required)

    dataMap.makeReadOnly()
    result
  }

  /**
   * Field handles looked up from SCHEMA, shared by the getters and by setFields.
   */
  private object Fields {
    val name = SCHEMA.getField("name")
    val `type` = SCHEMA.getField("type")
    val typeSchema = SCHEMA.getField("typeSchema")
    val attributes = SCHEMA.getField("attributes")
    val default = SCHEMA.getField("default")
    val required = SCHEMA.getField("required")
  }

  /**
   * Forces every lazy field. A failed read yields None instead of propagating the exception, and
   * the six values are auto-tupled into Some.
   */
  def unapply(record: Parameter): Option[(String, String, Option[ParameterDataSchema], AttributeArray, Option[ArbitraryValue], Boolean)] = {
    try {
      Some(
        record.name,
        record.`type`,
        record.typeSchema,
        record.attributes,
        record.default,
        record.required)
    } catch {
      case _: TemplateOutputCastException => None
      case _: RequiredFieldNotPresentException => None
    }
  }
}
